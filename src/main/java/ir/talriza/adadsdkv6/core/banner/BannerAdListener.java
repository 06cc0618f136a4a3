/*
 * Callbacks for a banner ad's load result, its display, a click and a close.
 */
package ir.talriza.adadsdkv6.core.banner;

public interface BannerAdListener {

    void onAdFailedToLoad(int errorCode);

    void onAdShow();

    void onAdClosed();

    void onAdAvailable();

    void onAdClicked();

}
