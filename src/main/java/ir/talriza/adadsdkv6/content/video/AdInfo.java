/*
 * Like InterstitialData, it adds no field: only the shared id, duration, click URL and icon URL.
 */
package ir.talriza.adadsdkv6.content.video;

import ir.talriza.adadsdkv6.content.AdContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A "video" or "hybrid" ad.
 */
public class AdInfo extends AdContent {

    public AdInfo(JSONObject response) throws JSONException {
        super(response);
    }
}
