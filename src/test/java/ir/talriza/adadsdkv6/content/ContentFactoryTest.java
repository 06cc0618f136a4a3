/*
 * Checks ContentFactory's mapping from contentType to class, that missing keys throw, and that ads
 * survive a Parcel round trip through AdContent.CREATOR. Every ad is built from one JSON that
 * holds the keys of all the classes, so each case varies only what it tests.
 */
package ir.talriza.adadsdkv6.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.talriza.adadsdkv6.content.banner.BannerData;
import ir.talriza.adadsdkv6.content.banner.ImageAd;
import ir.talriza.adadsdkv6.content.interstitial.InterstitialData;
import ir.talriza.adadsdkv6.content.video.AdInfo;

@RunWith(RobolectricTestRunner.class)
public class ContentFactoryTest {

    /**
     * No trackingUrl here, so an ImageAd built from this reports "" unless a case adds one.
     */
    private static JSONObject ad(String contentType) throws JSONException {
        return new JSONObject("{\"contentType\": \"" + contentType + "\", \"id\": 7, \"duration\": 30,"
                + " \"clickUrl\": \"https://ads.example/c\", \"iconUrl\": \"https://ads.example/i.png\","
                + " \"imageUrl\": \"https://ads.example/b.png\", \"text\": \"Hello\"}");
    }

    @Test
    public void eachContentTypeGivesItsClass() throws JSONException {
        assertSame(ImageAd.class, ContentFactory.createContent(ad("image")).getClass());
        assertSame(BannerData.class, ContentFactory.createContent(ad("text")).getClass());
        assertSame(AdInfo.class, ContentFactory.createContent(ad("video")).getClass());
        assertSame(AdInfo.class, ContentFactory.createContent(ad("hybrid")).getClass());
        assertSame(InterstitialData.class, ContentFactory.createContent(ad("interstitial-image")).getClass());
        // An unknown content type gives null rather than an exception.
        assertNull(ContentFactory.createContent(ad("audio")));

        ImageAd imageAd = (ImageAd) ContentFactory.createContent(ad("image"));
        assertEquals(7, imageAd.getAdId());
        assertEquals(30, imageAd.getDuration());
        assertEquals("https://ads.example/c", imageAd.getClickUrl());
        assertEquals("https://ads.example/i.png", imageAd.getIconUrl());
        assertEquals("https://ads.example/b.png", imageAd.getImageUrl());
        assertEquals("", imageAd.getTrackingUrl());
        assertEquals("Hello", ((BannerData) ContentFactory.createContent(ad("text"))).getText());
    }

    @Test(expected = JSONException.class)
    public void noContentTypeThrows() throws JSONException {
        JSONObject response = ad("text");
        response.remove("contentType");
        ContentFactory.createContent(response);
    }

    @Test(expected = JSONException.class)
    public void aMissingSharedKeyThrows() throws JSONException {
        JSONObject response = ad("image");
        response.remove("clickUrl");
        ContentFactory.createContent(response);
    }

    @Test
    public void adsComeBackWholeFromAParcel() throws JSONException {
        // The tracking URL survives because the parcel carries the whole JSON text, which the
        // Creator reparses.
        JSONObject image = ad("image").put("trackingUrl", "https://tracker.example/t");
        ImageAd imageAd = (ImageAd) unparcel(ContentFactory.createContent(image));
        assertEquals("https://ads.example/b.png", imageAd.getImageUrl());
        assertEquals("https://tracker.example/t", imageAd.getTrackingUrl());
        assertEquals(7, imageAd.getAdId());

        BannerData textAd = (BannerData) unparcel(ContentFactory.createContent(ad("text")));
        assertEquals("Hello", textAd.getText());
        assertEquals(30, textAd.getDuration());
    }

    /**
     * writeParcelable records the class name before the object's data. Rewinding to position 0
     * lets readParcelable start there and find the CREATOR field, which ImageAd and BannerData
     * inherit from AdContent.
     */
    private static AdContent unparcel(AdContent ad) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(ad, 0);
        parcel.setDataPosition(0);
        return parcel.readParcelable(AdContent.class.getClassLoader());
    }
}
