package ir.talriza.adadsdkv6.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import ir.talriza.adadsdkv6.utils.AdService;

/**
 * Runs ExampleActivity under Robolectric (Android's stand-in here) for -Dexample.seconds (30 by
 * default) against the ad server that -Dadad.server names, and prints what the banner showed.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerExample {

    @Test
    public void run() throws InterruptedException {
        // Animation frames come with the clock, which runs here as fast as the real one.
        ShadowChoreographer.setPaused(true);
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("example.seconds", 30);
        int printed = 0;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (activity.shown > printed) {
                printed = activity.shown;
                System.out.println("the banner shows:" + describe(activity.banner));
            }
            // Robolectric only records the services that are started; Android would run them.
            Intent service;
            while ((service = shadowOf(activity.getApplication()).getNextStartedService()) != null)
                Robolectric.buildService(AdService.class, service).create().startCommand(0, printed);
        }
    }

    private static String describe(View view) {
        if (view instanceof TextView)
            return " text \"" + ((TextView) view).getText() + "\"";
        if (view instanceof ImageView) {
            Drawable image = ((ImageView) view).getDrawable();
            return image == null ? " an empty image," : " an image of " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight() + ",";
        }
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            shown.append(describe(((ViewGroup) view).getChildAt(i)));
        return shown.toString();
    }
}
