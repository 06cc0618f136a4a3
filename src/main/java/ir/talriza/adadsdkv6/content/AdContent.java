/*
 * Parses the fields that every ad carries from the server's JSON, and keeps the JSON text itself
 * so that a Parcel holds just that string. Reading it back runs the whole JSON through
 * ContentFactory again. The factory picks the subclass by its content type and reparses every key,
 * including subclass keys such as an image ad's tracking URL.
 */
package ir.talriza.adadsdkv6.content;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every ad shares, read from the server's JSON. It is parcelled as that JSON text and comes
 * back through ContentFactory as the same content class.
 */
public abstract class AdContent implements Parcelable {
    private final String json;
    private final int adId;
    private final int duration;
    private final String clickUrl;
    private final String iconUrl;

    protected AdContent(JSONObject response) throws JSONException {
        this.json = response.toString();
        // Each get call throws JSONException on a missing key, so an ad that lacks id, duration,
        // clickUrl or iconUrl is never built.
        this.adId = response.getInt("id");
        this.duration = response.getInt("duration");
        this.clickUrl = response.getString("clickUrl");
        this.iconUrl = response.getString("iconUrl");
    }

    public int getAdId() {
        return adId;
    }

    /**
     * In seconds.
     */
    public int getDuration() {
        return duration;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    public static final Creator<AdContent> CREATOR = new Creator<AdContent>() {
        @Override
        public AdContent createFromParcel(Parcel source) {
            try {
                return ContentFactory.createContent(new JSONObject(source.readString()));
            } catch (JSONException e) {
                // Creator methods cannot throw the checked JSONException, so it is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public AdContent[] newArray(int size) {
            return new AdContent[size];
        }
    };
}
