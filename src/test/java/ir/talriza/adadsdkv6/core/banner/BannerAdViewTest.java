/*
 * Checks a BannerAdView that loads from a local AdServer, through its callbacks and its children.
 * The cases cover the text banner with its icon and close button, taps, replacement after an ad's
 * duration, no loading once detached, a failed image, and the view's size in landscape.
 */
package ir.talriza.adadsdkv6.core.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import ir.talriza.adadsdkv6.AdServerTest;
import ir.talriza.adadsdkv6.R;
import ir.talriza.adadsdkv6.core.banner.text.TextBannerView;

public class BannerAdViewTest extends AdServerTest {
    /**
     * Builds the view the way layout inflation would, with the autoBannerView attribute set to the
     * given string.
     */
    private BannerAdView fromLayout(String autoBannerView) {
        return show(new BannerAdView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.autoBannerView, autoBannerView).build()));
    }

    @Test
    public void aTextAdShowsWithItsIconAndCloseButton() throws Exception {
        serve();
        BannerAdView view = fromLayout("true");
        assertEquals(View.GONE, view.getVisibility());
        await(() -> events.size() == 2);
        assertEquals(List.of("available", "show"), events);
        assertEquals(View.VISIBLE, view.getVisibility());
        TextBannerView banner = (TextBannerView) view.getChildAt(0);
        assertEquals("A text banner from the stand-in", ((TextView) banner.getChildAt(0)).getText().toString());
        // Children in order: the banner at 0, the view with id 1 at 1, and the view with id 0 at
        // 2, which the tap test uses as the close button.
        assertSame(view.findViewById(1), view.getChildAt(1));
        assertSame(view.findViewById(0), view.getChildAt(2));
    }

    @Test
    public void withoutAutoBannerViewNothingIsRequested() throws Exception {
        serve();
        BannerAdView view = fromLayout("false");
        pass(Duration.ZERO);
        assertEquals(List.of(), events);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void aTapOpensTheClickUrlAndTheCloseButtonHidesTheBanner() throws Exception {
        serve();
        BannerAdView view = show(new BannerAdView(activity, true));
        await(() -> events.size() == 2);

        view.findViewById(2).performClick();
        assertEquals("clicked", events.get(2));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The served click URL, moved to this server's origin, with the adType, adId and package
        // query in the form AdParamsBuilder.buildUrl appends.
        assertEquals(server.origin() + "/click/1?adType=banner&adId=1&package=ir.talriza.adadsdkv6",
                opened.getDataString());

        view.findViewById(0).performClick();
        assertEquals("closed", events.get(3));
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void theNextAdReplacesItAfterItsDurationOnceGlideHasTheImage() throws Exception {
        serve();
        BannerAdView view = show(new BannerAdView(activity, true));
        await(() -> events.size() == 2);
        ImageView oldIcon = (ImageView) view.getChildAt(1);
        // Ad 1's duration ends at 5 s: 4.9 s brings nothing, while 5 s brings the image ad's
        // available and show.
        pass(Duration.ofMillis(4900));
        assertEquals(2, events.size());

        pass(Duration.ofMillis(100));
        await(() -> events.size() == 4);
        assertEquals(List.of("available", "show", "available", "show"), events);
        ImageView banner = (ImageView) view.getChildAt(0);
        await(() -> banner.getDrawable() != null);
        // Three children again after the swap, so the old banner, icon and close button are not
        // kept beside the new ones.
        assertEquals(3, view.getChildCount());
        // The old icon's pulse has stopped.
        float alpha = oldIcon.getAlpha();
        pass(Duration.ofMillis(500));
        // Zero tolerance: any change in the old icon's alpha over 0.5 s would mean its animation
        // still runs.
        assertEquals(alpha, oldIcon.getAlpha(), 0);
    }

    @Test
    public void aBannerTakenOffTheScreenLoadsNoMoreAds() throws Exception {
        serve();
        BannerAdView view = show(new BannerAdView(activity, true));
        await(() -> events.size() == 2);
        ((ViewGroup) view.getParent()).removeView(view);
        // Six seconds outlasts text ad 1's 5 s duration, yet no new ad comes once the view is
        // detached.
        pass(Duration.ofSeconds(6));
        assertEquals(List.of("available", "show"), events);
    }

    @Test
    public void aBannerImageThatFailsGivesCode0AndOneNewLoadAfterItsDuration() throws Exception {
        // After the origin rewrite, the image and icon point at a file that this server's folder
        // lacks, so /img/ answers 404 and the banner image fails.
        serve("{\"contentType\": \"image\", \"id\": 4, \"duration\": 30, \"clickUrl\": \"https://ads.example/\","
                + " \"iconUrl\": \"https://ads.example/img/none.png\", \"imageUrl\": \"https://ads.example/img/none.png\"}");
        BannerAdView view = show(new BannerAdView(activity, true));
        await(() -> events.size() == 2);
        assertEquals(List.of("available", "failed 0"), events);
        // With a 30 s duration there is nothing at 29.9 s and one new load at 30 s; the extra
        // second shows that the failure started no further load.
        pass(Duration.ofMillis(29900));
        assertEquals(2, events.size());

        pass(Duration.ofMillis(100));
        await(() -> events.size() == 4);
        pass(Duration.ofSeconds(1));
        assertEquals(List.of("available", "failed 0", "available", "failed 0"), events);
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void aLandscapeScreenKeepsThePortraitWidth() {
        BannerAdView view = show(new BannerAdView(activity, false));
        view.measure(0, 0);
        // Robolectric's default density makes a dp one pixel, so the screen is 640 by 360 px and
        // getScreenWidthCapped gives 360; the expected 324 stays within that short side.
        assertEquals(324, view.getMeasuredWidth());
        assertEquals(48, view.getMeasuredHeight());
        // Without auto-loading no ad is shown, so no impression service is started.
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
