/*
 * Adds the image URL, which is required, and the tracking URL, which is optional, to the shared
 * fields. Both come from the same JSON that AdContent keeps for parcelling.
 */
package ir.talriza.adadsdkv6.content.banner;

import ir.talriza.adadsdkv6.content.AdContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image banner. Its tracking URL is "" when the ad has none.
 */
public class ImageAd extends AdContent {
    private final String imageUrl;
    private final String trackingUrl;

    public ImageAd(JSONObject response) throws JSONException {
        super(response);
        this.imageUrl = response.getString("imageUrl");
        this.trackingUrl = response.optString("trackingUrl");
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }
}
