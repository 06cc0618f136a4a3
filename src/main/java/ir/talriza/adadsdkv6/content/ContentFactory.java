/*
 * Turns an ad server JSON response into the content object named by its "contentType" field,
 * passing the whole response to that type's constructor; "video" and "hybrid" both give an AdInfo.
 */
package ir.talriza.adadsdkv6.content;

import ir.talriza.adadsdkv6.content.banner.ImageAd;
import ir.talriza.adadsdkv6.content.banner.BannerData;
import ir.talriza.adadsdkv6.content.video.AdInfo;
import ir.talriza.adadsdkv6.content.interstitial.InterstitialData;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentFactory {

    public static AdContent createContent(JSONObject response) throws JSONException {
        // getString throws JSONException when contentType is absent, and an unknown value returns
        // null, so callers must check before using or casting the result.
        switch (response.getString("contentType")) {
            case "image":
                return new ImageAd(response);
            case "text":
                return new BannerData(response);
            case "video":
                return new AdInfo(response);
            case "hybrid":
                return new AdInfo(response);
            case "interstitial-image":
                return new InterstitialData(response);
            default:
                return null;
        }
    }
}
