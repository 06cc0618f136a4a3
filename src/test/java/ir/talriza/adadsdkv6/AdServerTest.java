package ir.talriza.adadsdkv6;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.AdServer;
import ir.talriza.adadsdkv6.core.banner.BannerAdListener;
import ir.talriza.adadsdkv6.core.banner.BannerAdView;
import ir.talriza.adadsdkv6.utils.ADAD;

/**
 * Runs a test against the ad server's stand-in on this machine, with a listener that records the
 * callbacks in order.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdServerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected AdServer server;
    protected final List<String> events = new ArrayList<>();
    protected final BannerAdListener listener = new BannerAdListener() {
        public void onAdFailedToLoad(int errorCode) { events.add("failed " + errorCode); }
        public void onAdShow() { events.add("show"); }
        public void onAdClosed() { events.add("closed"); }
        public void onAdAvailable() { events.add("available"); }
        public void onAdClicked() { events.add("clicked"); }
    };

    protected Activity activity;

    @Before
    public void startActivity() {
        // Otherwise Robolectric runs the icon's pulse to its end, moving the clock on by 8 s.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Shows the view in the activity, as a host app's layout would. */
    protected BannerAdView show(BannerAdView view) {
        view.setBannerAdListener(listener);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view);
        activity.setContentView(root);
        return view;
    }

    /** The stand-in serving stubs/ads: the text ad 1, then the image ad 2 with a tracking URL. */
    protected void serve() throws IOException {
        serve(Path.of("stubs/ads"));
    }

    /** The stand-in serving these ads in turn; none gives 204. */
    protected void serve(String... ads) throws IOException {
        for (int i = 0; i < ads.length; i++)
            Files.writeString(folder.getRoot().toPath().resolve(i + ".json"), ads[i]);
        serve(folder.getRoot().toPath());
    }

    private void serve(Path ads) throws IOException {
        server = new AdServer(0, ads);
        System.setProperty("adad.server", server.origin());
    }

    @After
    public void stop() {
        if (server != null)
            server.stop();
        System.clearProperty("adad.server");
        ADAD.testMode = 0;
    }

    /** Runs the main looper until done holds, for 10 s at most. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
            step();
        assertTrue(done.getAsBoolean());
    }

    /** Moves the clock on, then gives an answer 0.3 s to arrive. */
    protected static void pass(Duration time) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        for (int i = 0; i < 30; i++)
            step();
    }

    private static void step() throws InterruptedException {
        Thread.sleep(10);
        // A millisecond a step: the clock hardly moves, yet the frames that a layout waits for come.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    }
}
