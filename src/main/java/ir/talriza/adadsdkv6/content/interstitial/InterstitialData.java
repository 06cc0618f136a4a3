/*
 * Adds nothing to AdContent, so it holds only the shared id, duration, click URL and icon URL.
 */
package ir.talriza.adadsdkv6.content.interstitial;

import ir.talriza.adadsdkv6.content.AdContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An "interstitial-image" ad.
 */
public class InterstitialData extends AdContent {

    public InterstitialData(JSONObject response) throws JSONException {
        super(response);
    }
}
