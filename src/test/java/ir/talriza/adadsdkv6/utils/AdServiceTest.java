/*
 * Checks the reports that shown ads trigger. After the text ad and then the image ad show, the
 * services the view started are run by hand. The server must then record both impressions and the
 * image ad's tracking hit. In test mode no service starts at all.
 */
package ir.talriza.adadsdkv6.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ir.talriza.adadsdkv6.AdServerTest;
import ir.talriza.adadsdkv6.core.banner.BannerAdView;

public class AdServiceTest extends AdServerTest {

    @Test
    public void eachShownAdReportsItsImpressionAndAnImageAdCallsItsTrackingUrl() throws Exception {
        serve();
        show(new BannerAdView(activity, true));
        await(() -> events.size() == 2);
        pass(Duration.ofSeconds(5));
        await(() -> events.size() == 4);

        // Robolectric records the services that the view starts; here they run as Android would run them.
        List<ServiceController<AdService>> services = new ArrayList<>();
        Intent started;
        while ((started = shadowOf(activity).getNextStartedService()) != null)
            services.add(Robolectric.buildService(AdService.class, started).create().startCommand(0, services.size() + 1));
        await(() -> server.hits().size() == 3);
        String impression = "impression adType=banner&adId=%d&package=ir.talriza.adadsdkv6";
        assertEquals(Set.of(String.format(impression, 1), String.format(impression, 2), "tracking /track/2"),
                Set.copyOf(server.hits()));
        await(() -> services.stream().allMatch(service -> shadowOf(service.get()).isStoppedBySelf()));
    }

    @Test
    public void inTestModeNothingIsReported() throws Exception {
        ADAD.testMode = 1;
        serve();
        show(new BannerAdView(activity, true));
        await(() -> events.size() == 2);
        // AdServerTest resets testMode after each test, so this setting does not carry over to the
        // next one.
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
