package com.braradex.braradex.webtv.web;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.braradex.braradex.webtv.util.Utils;

import java.io.File;

/**
 * The app's one Volley queue.
 */
public class RequestQueueSingleton {

    private static RequestQueueSingleton instance;
    private final RequestQueue requestQueue;

    private RequestQueueSingleton() {
        // Built on HttpURLConnection directly: Volley.newRequestQueue also links the legacy Apache client.
        requestQueue = new RequestQueue(new DiskBasedCache(new File(Utils.getContext().getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    public static synchronized RequestQueueSingleton getInstance() {
        if (instance == null) {
            instance = new RequestQueueSingleton();
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
