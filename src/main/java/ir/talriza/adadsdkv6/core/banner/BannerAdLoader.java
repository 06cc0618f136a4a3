/*
 * Fetches one banner ad from the ad server with a Volley GET request and keeps the parsed text or
 * image ad for its caller. A caller sets a listener, calls requestAd, and on onAdAvailable reads
 * getAdType and the matching getter. A failed request reports a mapped error code and schedules
 * another requestAd on the handler, each retry waiting 5 s longer than the last.
 */
package ir.talriza.adadsdkv6.core.banner;

import android.content.Context;
import android.os.Handler;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.talriza.adadsdkv6.content.banner.ImageAd;
import ir.talriza.adadsdkv6.content.banner.BannerData;
import ir.talriza.adadsdkv6.content.ContentFactory;
import ir.talriza.adadsdkv6.utils.AdType;
import ir.talriza.adadsdkv6.utils.AdParamsBuilder;
import ir.talriza.adadsdkv6.utils.ErrorCodeMapper;
import ir.talriza.adadsdkv6.utils.network.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class BannerAdLoader {
    /**
     * Set on the request this loader queues, so the queue can cancel banner requests by tag.
     */
    private final String requestTag = "BannerAdRequest";
    private BannerAdListener adListener;
    private AdType adType;
    private Context context;
    private String requestUrl;
    private ImageAd imageAd;
    private BannerData textAd;
    private AdParamsBuilder urlBuilder;
    /**
     * Milliseconds before the next retry: 5000, then 10000, 15000 across failures, and back to
     * 5000 whenever a response reaches onResponse.
     */
    private int retryDelay = 5000;
    private Handler handler;

    public BannerAdLoader(Context context) {
        this.context = context.getApplicationContext();
        // The no-argument Handler binds to the constructing thread's Looper, so retries run on
        // that thread, and that thread must have a Looper.
        this.handler = new Handler();
        this.urlBuilder = AdParamsBuilder.create(context);
    }

    public void requestAd() {
        this.requestUrl = this.urlBuilder.buildUrl("https://adserver.example/adview/", "banner", "");
        RequestManager.getInstance(this.context).addToRequestQueue(new JsonObjectRequest(Request.Method.GET,
                this.requestUrl,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only text and image are handled, and the factory returns BannerData and
                    // ImageAd for these, so the casts hold. Other types and JSON errors raise no
                    // callback, and adType keeps its earlier value.
                    if (response.getString("contentType").equals("text")) {
                        BannerAdLoader.this.adType = AdType.TEXT;
                        BannerAdLoader.this.textAd = (BannerData) ContentFactory.createContent(response);
                        // Type and content are stored before onAdAvailable so the listener can
                        // read them through the getters.
                        BannerAdLoader.this.adListener.onAdAvailable();
                    } else if (response.getString("contentType").equals("image")) {
                        BannerAdLoader.this.adType = AdType.IMAGE;
                        BannerAdLoader.this.imageAd = (ImageAd) ContentFactory.createContent(response);
                        BannerAdLoader.this.adListener.onAdAvailable();
                    }

                } catch (JSONException e) {

                }
                BannerAdLoader.this.retryDelay = 5000;
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorCodeMapper errorCodeMapper = new ErrorCodeMapper();
                // The listener must be set before requestAd, because it is called here without a
                // null check. Errors that Volley raises itself, such as a timeout or an error
                // status, have no cause.
                BannerAdLoader.this.adListener.onAdFailedToLoad(errorCodeMapper.toErrorCode(error.getCause() == null ? null : error.getCause().getMessage()));
                // Each error schedules another attempt after retryDelay as it stands when the
                // error arrives.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BannerAdLoader.this.retryRequest();
                    }
                }, BannerAdLoader.this.retryDelay);

            }
        }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Any status other than 200 that reaches parsing becomes an error whose cause
                // message is the response's "Cause" header, null if absent, which onErrorResponse
                // passes to ErrorCodeMapper.
                if (response.statusCode == 200)
                    return super.parseNetworkResponse(response);
                else
                    return Response.error(new VolleyError(new Throwable(response.headers.get("Cause"))));
            }
        }.setTag(this.requestTag));
    }

    /**
     * requestAd only queues the request, so the delay grows before its error can arrive: the first
     * retry waits 5 s, the second 10 s.
     */
    private void retryRequest() {
        requestAd();
        retryDelay += 5000;
    }

    public void setAdListener(BannerAdListener adListener) {
        this.adListener = adListener;
    }


    /**
     * Null until the first text or image response arrives.
     */
    public AdType getAdType() {
        return adType;
    }

    public ImageAd getImageAd() {
        return imageAd;
    }

    public BannerData getTextAd() {
        return textAd;
    }
}
