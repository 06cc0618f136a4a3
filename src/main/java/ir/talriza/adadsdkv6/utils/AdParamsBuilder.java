package ir.talriza.adadsdkv6.utils;

import android.content.Context;
import android.net.Uri;

/**
 * Appends the query that identifies a request to the ad server: the ad type, the ad id and the
 * host app's package name.
 */
public class AdParamsBuilder {
    private final String packageName;

    private AdParamsBuilder(Context context) {
        this.packageName = context.getPackageName();
    }

    public static AdParamsBuilder create(Context context) {
        return new AdParamsBuilder(context);
    }

    public String buildUrl(String baseUrl, String adType, String adId) {
        return baseUrl + "?adType=" + Uri.encode(adType) + "&adId=" + Uri.encode(adId)
                + "&package=" + Uri.encode(packageName);
    }
}
