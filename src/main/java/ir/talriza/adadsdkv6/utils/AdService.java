package ir.talriza.adadsdkv6.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.talriza.adadsdkv6.content.AdContent;
import ir.talriza.adadsdkv6.content.banner.ImageAd;
import ir.talriza.adadsdkv6.utils.network.RequestManager;

/**
 * Reports a shown ad: BannerAdView starts it with the ad in the extras, once for the impression
 * and, for an image ad with a tracking URL, once more to call that URL. Each start sends one
 * request and the service stops itself when it has finished.
 */
public class AdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Bundle extras = intent.getExtras();
        AdContent ad = extras.getParcelable("213rf4jh6");
        String url;
        if ("4wh686d".equals(extras.getString("aasdfcsqe")))
            url = ((ImageAd) ad).getTrackingUrl();
        else
            url = AdParamsBuilder.create(this).buildUrl("https://adserver.example/impression/", "banner",
                    String.valueOf(ad.getAdId()));
        RequestManager.getInstance(this).addToRequestQueue(new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        stopSelf(startId);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopSelf(startId);
                    }
                }));
        return START_NOT_STICKY;
    }
}
