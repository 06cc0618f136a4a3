/*
 * Adds the banner's text to the shared fields; a response without a "text" key makes the
 * constructor throw JSONException.
 */
package ir.talriza.adadsdkv6.content.banner;

import ir.talriza.adadsdkv6.content.AdContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text banner.
 */
public class BannerData extends AdContent {
    private final String text;

    public BannerData(JSONObject response) throws JSONException {
        super(response);
        this.text = response.getString("text");
    }

    public String getText() {
        return text;
    }
}
