package ir.talriza.adadsdkv6.utils;

/**
 * The two banner kinds that BannerAdLoader.getAdType reports.
 */
public enum AdType {
    TEXT,
    IMAGE
}
