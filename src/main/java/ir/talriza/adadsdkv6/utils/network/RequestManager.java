/*
 * Gives the whole process one Volley queue, built lazily from the application context of the first
 * caller. Every request goes through a HurlStack whose rewriter checks the adad.server property
 * when the request is sent. Because the property is read per request, tests can point the same
 * singleton at a new local server on each run.
 */
package ir.talriza.adadsdkv6.utils.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue. When the system property "adad.server" is set (e.g.
 * http://127.0.0.1:8089), it takes the place of the ad server's origin in every request.
 */
public class RequestManager {
    private static final String SERVER = "https://adserver.example";
    private static RequestManager instance;
    private final RequestQueue requestQueue;

    private RequestManager(Context context) {
        this.requestQueue = Volley.newRequestQueue(context.getApplicationContext(),
                new HurlStack(new HurlStack.UrlRewriter() {
                    @Override
                    public String rewriteUrl(String url) {
                        String server = System.getProperty("adad.server");
                        if (server != null && url.startsWith(SERVER))
                            return server + url.substring(SERVER.length());
                        return url;
                    }
                }));
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null)
            instance = new RequestManager(context);
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
