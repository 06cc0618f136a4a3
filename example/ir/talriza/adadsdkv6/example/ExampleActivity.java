/*
 * Hosts one BannerAdView that loads ads on its own and logs each listener callback to standard
 * output. BannerExample reads the banner and the show count after each tick of the main looper, to
 * print what the banner holds.
 */
package ir.talriza.adadsdkv6.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import ir.talriza.adadsdkv6.core.banner.BannerAdListener;
import ir.talriza.adadsdkv6.core.banner.BannerAdView;

/**
 * The host app's part, not library code: an Activity that shows a BannerAdView and prints the
 * listener's callbacks.
 */
public class ExampleActivity extends Activity implements BannerAdListener {
    BannerAdView banner;
    /**
     * Counts onAdShow calls; BannerExample prints the banner again only when this rises past the
     * count it last printed.
     */
    int shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        // With true the view requests ads by itself, as the tests show; with false it requests
        // none.
        banner = new BannerAdView(this, true);
        banner.setBannerAdListener(this);
        root.addView(banner);
        setContentView(root);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        System.out.println("onAdFailedToLoad(" + errorCode + ")");
    }

    @Override
    public void onAdShow() {
        System.out.println("onAdShow");
        shown++;
    }

    @Override
    public void onAdClosed() {
        System.out.println("onAdClosed");
    }

    @Override
    public void onAdAvailable() {
        System.out.println("onAdAvailable");
    }

    @Override
    public void onAdClicked() {
        System.out.println("onAdClicked");
    }
}
