/*
 * Lazily creates one Volley RequestQueue on the application context and adds requests to it;
 * getInstance is synchronized so two first calls cannot build two queues.
 */
package com.braradex.braradex.webtv.web;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.braradex.braradex.webtv.util.Utils;

/**
 * The app's one Volley queue.
 */
public class RequestQueueSingleton {

    private static RequestQueueSingleton instance;
    private final RequestQueue requestQueue;

    private RequestQueueSingleton() {
        requestQueue = Volley.newRequestQueue(Utils.getContext());
    }

    public static synchronized RequestQueueSingleton getInstance() {
        if (instance == null) {
            instance = new RequestQueueSingleton();
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // Volley starts the queue when it creates it, so an added request is dispatched with no
        // further call.
        requestQueue.add(request);
    }
}
