/*
 * Drives BannerAdLoader directly against a local AdServer and checks which callback each answer
 * gives. Text and image ads give available, other content types give none, and failures carry a
 * code that tells a no-fill apart from a request that failed.
 */
package ir.talriza.adadsdkv6.core.banner;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import ir.talriza.adadsdkv6.AdServerTest;
import ir.talriza.adadsdkv6.utils.AdType;
import ir.talriza.adadsdkv6.utils.ErrorCodeMapper;

public class BannerAdLoaderTest extends AdServerTest {

    private BannerAdLoader loader() {
        BannerAdLoader loader = new BannerAdLoader(RuntimeEnvironment.getApplication());
        loader.setAdListener(listener);
        return loader;
    }

    @Test
    public void textAndImageAdsAreAvailable() throws Exception {
        serve();
        BannerAdLoader loader = loader();
        loader.requestAd();
        await(() -> events.size() == 1);
        assertEquals(AdType.TEXT, loader.getAdType());
        // The default folder serves its ads in turn, so the first request gets text ad 1 and the
        // second gets image ad 2.
        assertEquals("A text banner from the stand-in", loader.getTextAd().getText());

        loader.requestAd();
        await(() -> events.size() == 2);
        assertEquals(List.of("available", "available"), events);
        assertEquals(AdType.IMAGE, loader.getAdType());
        assertEquals(2, loader.getImageAd().getAdId());
        // AdServer rewrites each https origin in an ad to its own, which is why the image URL
        // starts with server.origin().
        assertEquals(server.origin() + "/img/banner.png", loader.getImageAd().getImageUrl());
    }

    @Test
    public void anotherContentTypeGivesNoCallback() throws Exception {
        serve("{\"contentType\": \"video\", \"id\": 3, \"duration\": 5, \"clickUrl\": \"\", \"iconUrl\": \"\"}");
        loader().requestAd();
        pass(Duration.ZERO);
        assertEquals(List.of(), events);
    }

    @Test
    public void noAdFailsWithItsCodeAndRetriesAfter5ThenAfter10Seconds() throws Exception {
        serve(new String[0]);
        loader().requestAd();
        await(() -> events.size() == 1);
        assertEquals("failed " + ErrorCodeMapper.NO_FILL, events.get(0));

        // After the first no-fill, 4.9 s brings no retry and 5 s does; the next gap is 10 s, so
        // the third failure comes 15 s after the first.
        pass(Duration.ofMillis(4900));
        assertEquals(1, events.size());
        pass(Duration.ofMillis(100));
        assertEquals(2, events.size());
        pass(Duration.ofMillis(9900));
        assertEquals(2, events.size());
        pass(Duration.ofMillis(100));
        assertEquals(3, events.size());
    }

    @Test
    public void anUnreachableServerFailsWithTheRequestCode() throws Exception {
        // Port 1 on the loopback address is expected to refuse the connection, so Volley fails
        // with no response at all.
        System.setProperty("adad.server", "http://127.0.0.1:1");
        loader().requestAd();
        await(() -> events.size() == 1);
        assertEquals("failed " + ErrorCodeMapper.REQUEST_FAILED, events.get(0));
    }

    @Test
    public void anErrorStatusFailsWithTheRequestCode() throws Exception {
        serve();
        // The stand-in has no such page, so Volley fails with a 404 and no cause.
        System.setProperty("adad.server", server.origin() + "/none");
        loader().requestAd();
        await(() -> events.size() == 1);
        assertEquals("failed " + ErrorCodeMapper.REQUEST_FAILED, events.get(0));
    }
}
