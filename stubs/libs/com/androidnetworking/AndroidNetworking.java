// Stand-in for Fast Android Networking (com.androidnetworking): entry point; the HTTP work is done by OkHttp 3.
package com.androidnetworking;

import android.content.Context;

import java.io.File;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Builds GET, POST and download requests that OkHttp carries out. {@link #initialize(Context)} gives
 * the client an HTTP cache in the app's cache folder; without it a client with no cache is used.
 */
public final class AndroidNetworking {

    private static final long CACHE_BYTES = 10L * 1024 * 1024;

    private static volatile OkHttpClient client;

    /** Requests that have been started and not yet finished, for {@link #forceCancel(Object)}. */
    static final Set<ANRequest> IN_FLIGHT = ConcurrentHashMap.newKeySet();

    private AndroidNetworking() {
    }

    public static void initialize(Context context) {
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "android-networking");
        client = new OkHttpClient.Builder().cache(new Cache(cacheDir, CACHE_BYTES)).build();
    }

    static OkHttpClient client() {
        OkHttpClient c = client;
        if (c == null) {
            synchronized (AndroidNetworking.class) {
                if (client == null) {
                    client = new OkHttpClient();
                }
                c = client;
            }
        }
        return c;
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    /** A GET whose body is written to the file {@code dirPath/fileName}. */
    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }

    /**
     * Cancels every started, unfinished request whose tag equals {@code tag}: a synchronous one
     * returns a failed ANResponse, an asynchronous one reports onError.
     */
    public static void forceCancel(Object tag) {
        if (tag == null) {
            return;
        }
        for (ANRequest request : IN_FLIGHT) {
            if (tag.equals(request.getTag())) {
                request.cancel();
            }
        }
    }
}
