// Stand-in for Fast Android Networking (com.androidnetworking): a built request and its builders, carried out by OkHttp 3.
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One request. JSON requests run synchronously ({@link #executeForJSONObject()}) or on a worker thread
 * ({@link #getAsJSONObject}); download requests likewise ({@link #executeForDownload()},
 * {@link #startDownload}). Asynchronous callbacks are delivered on the main Looper.
 * An answer is a success when its HTTP status is 2xx (and, for JSON, the body is a JSON object).
 */
public class ANRequest {

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new java.util.concurrent.ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "android-networking-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    private enum Kind { GET, POST, DOWNLOAD }

    private final Kind kind;
    private final String url;
    private final Map<String, String> headers;
    private final Map<String, String> bodyParameters;
    private final Object tag;
    /**
     * Priority is stored but never read, so it has no effect on when a request runs; Fast Android
     * Networking uses it to order waiting requests in its executor queue.
     */
    private final Priority priority;
    private final CacheControl cacheControl;
    private final Executor executor;
    private final String dirPath;
    private final String fileName;

    private AnalyticsListener analyticsListener;
    private DownloadProgressListener downloadProgressListener;
    private volatile boolean cancelled;
    private volatile Call call;

    private ANRequest(Builder<?> b, Kind kind) {
        this.kind = kind;
        this.url = b.url;
        this.headers = new LinkedHashMap<>(b.headers);
        this.bodyParameters = b instanceof PostRequestBuilder
                ? new LinkedHashMap<>(((PostRequestBuilder) b).bodyParameters) : null;
        this.tag = b.tag;
        this.priority = b.priority;
        this.cacheControl = b.cacheControl;
        this.executor = b instanceof DownloadBuilder ? ((DownloadBuilder) b).executor : null;
        this.dirPath = b instanceof DownloadBuilder ? ((DownloadBuilder) b).dirPath : null;
        this.fileName = b instanceof DownloadBuilder ? ((DownloadBuilder) b).fileName : null;
    }

    Object getTag() {
        return tag;
    }

    void cancel() {
        cancelled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    public ANRequest setAnalyticsListener(AnalyticsListener listener) {
        this.analyticsListener = listener;
        return this;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        this.downloadProgressListener = listener;
        return this;
    }

    // ---------------------------------------------------------------- JSON

    /** Runs the request on the calling thread and returns the parsed JSON object or the error. */
    public ANResponse<JSONObject> executeForJSONObject() {
        requireKind(false);
        return runForJSONObject(false);
    }

    /** Runs the request on a worker thread; the listener is called on the main Looper. */
    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        requireKind(false);
        AndroidNetworking.IN_FLIGHT.add(this);
        WORKERS.execute(() -> {
            final ANResponse<JSONObject> response = runForJSONObject(true);
            if (listener == null) {
                return;
            }
            onMain(() -> {
                if (response.isSuccess()) {
                    listener.onResponse(response.getResult());
                } else {
                    listener.onError(response.getError());
                }
            });
        });
    }

    private ANResponse<JSONObject> runForJSONObject(boolean async) {
        AndroidNetworking.IN_FLIGHT.add(this);
        long start = System.currentTimeMillis();
        Response response = null;
        try {
            if (cancelled) {
                return new ANResponse<>(null, cancelledError(null), null);
            }
            Request request = buildRequest();
            Call c = AndroidNetworking.client().newCall(request);
            call = c;
            if (cancelled) {
                c.cancel();
            }
            response = c.execute();
            String body;
            ResponseBody responseBody = response.body();
            body = responseBody == null ? "" : responseBody.string();
            report(async, start, request, body.getBytes(java.nio.charset.StandardCharsets.UTF_8).length, response);
            if (!response.isSuccessful()) {
                return new ANResponse<>(null, new ANError("HTTP " + response.code(), response.code(), body, null), response);
            }
            try {
                return new ANResponse<>(new JSONObject(body), null, response);
            } catch (JSONException e) {
                return new ANResponse<>(null, new ANError("answer is not a JSON object", response.code(), body, e), response);
            }
        } catch (IOException | IllegalArgumentException e) {
            ANError error = cancelled ? cancelledError(e) : new ANError("connection error: " + e, 0, null, e);
            return new ANResponse<>(null, error, response);
        } finally {
            AndroidNetworking.IN_FLIGHT.remove(this);
        }
    }

    // ---------------------------------------------------------------- download

    /** Downloads on the calling thread; the result is the written file's path. */
    public ANResponse<String> executeForDownload() {
        requireKind(true);
        return runDownload(false);
    }

    /** Downloads on the builder's executor (or a worker thread); the listener is called on the main Looper. */
    public void startDownload(final DownloadListener listener) {
        requireKind(true);
        AndroidNetworking.IN_FLIGHT.add(this);
        // In this stub the builder's executor runs the download itself, and the listener is still
        // called on the main Looper; in Fast Android Networking, setExecutor instead picks the
        // executor on which the completion and error callbacks are delivered.
        Executor ex = executor != null ? executor : WORKERS;
        ex.execute(() -> {
            final ANResponse<String> response = runDownload(true);
            if (listener == null) {
                return;
            }
            onMain(() -> {
                if (response.isSuccess()) {
                    listener.onDownloadComplete();
                } else {
                    listener.onError(response.getError());
                }
            });
        });
    }

    private ANResponse<String> runDownload(boolean async) {
        AndroidNetworking.IN_FLIGHT.add(this);
        long start = System.currentTimeMillis();
        Response response = null;
        File tmp = null;
        try {
            if (cancelled) {
                return new ANResponse<>(null, cancelledError(null), null);
            }
            Request request = buildRequest();
            Call c = AndroidNetworking.client().newCall(request);
            call = c;
            if (cancelled) {
                c.cancel();
            }
            response = c.execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful()) {
                String text = body == null ? "" : body.string();
                report(async, start, request, text.length(), response);
                return new ANResponse<>(null, new ANError("HTTP " + response.code(), response.code(), text, null), response);
            }
            File dir = new File(dirPath);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File target = new File(dir, fileName);
            tmp = new File(dir, fileName + ".part");
            long total = body == null ? -1 : body.contentLength();
            long received = 0;
            long lastReported = 0;
            if (body != null) {
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        received += n;
                        if (received - lastReported >= 64 * 1024) {
                            lastReported = received;
                            progress(received, total);
                        }
                    }
                }
            } else {
                new FileOutputStream(tmp).close();
            }
            progress(received, total);
            if (target.exists() && !target.delete()) {
                throw new IOException("cannot replace " + target);
            }
            if (!tmp.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
            tmp = null;
            report(async, start, request, received, response);
            return new ANResponse<>(target.getAbsolutePath(), null, response);
        } catch (IOException | IllegalArgumentException e) {
            ANError error = cancelled ? cancelledError(e) : new ANError("download error: " + e, 0, null, e);
            return new ANResponse<>(null, error, response);
        } finally {
            if (tmp != null) {
                tmp.delete();
            }
            if (response != null) {
                response.close();
            }
            AndroidNetworking.IN_FLIGHT.remove(this);
        }
    }

    private void progress(final long received, final long total) {
        final DownloadProgressListener l = downloadProgressListener;
        if (l != null) {
            onMain(() -> l.onProgress(received, total));
        }
    }

    // ---------------------------------------------------------------- shared

    private void requireKind(boolean download) {
        if ((kind == Kind.DOWNLOAD) != download) {
            throw new IllegalStateException(download ? "not a download request" : "a download request has no JSON answer");
        }
    }

    /** Throws IllegalArgumentException for a missing or malformed URL. */
    private Request buildRequest() {
        if (url == null) {
            throw new IllegalArgumentException("no URL");
        }
        Request.Builder rb = new Request.Builder().url(url);
        if (tag != null) {
            rb.tag(tag);
        }
        for (Map.Entry<String, String> h : headers.entrySet()) {
            rb.addHeader(h.getKey(), h.getValue());
        }
        if (cacheControl != null) {
            rb.cacheControl(cacheControl);
        }
        if (kind == Kind.POST) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> p : bodyParameters.entrySet()) {
                form.add(p.getKey(), p.getValue());
            }
            rb.post(form.build());
        } else {
            rb.get();
        }
        return rb.build();
    }

    private void report(boolean async, long start, Request request, long bytesReceived, Response response) {
        final AnalyticsListener l = analyticsListener;
        if (l == null) {
            return;
        }
        long sent = 0;
        RequestBody body = request.body();
        if (body != null) {
            try {
                sent = Math.max(0, body.contentLength());
            } catch (IOException ignored) {
                sent = 0;
            }
        }
        final long took = System.currentTimeMillis() - start;
        final long bytesSent = sent;
        final boolean fromCache = response.networkResponse() == null && response.cacheResponse() != null;
        if (async) {
            onMain(() -> l.onReceived(took, bytesSent, bytesReceived, fromCache));
        } else {
            l.onReceived(took, bytesSent, bytesReceived, fromCache);
        }
    }

    private static ANError cancelledError(Throwable cause) {
        return new ANError("request cancelled", 0, null, cause);
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    // ---------------------------------------------------------------- builders

    /** Settings shared by every request kind. Null header values (e.g. a missing http.agent) are left out. */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> {
        final String url;
        final Map<String, String> headers = new LinkedHashMap<>();
        Object tag;
        Priority priority;
        CacheControl cacheControl;

        Builder(String url) {
            this.url = url;
        }

        public B setUserAgent(String userAgent) {
            if (userAgent != null) {
                headers.put("User-Agent", userAgent);
            }
            return (B) this;
        }

        public B addHeaders(String name, String value) {
            if (name != null && value != null) {
                headers.put(name, value);
            }
            return (B) this;
        }

        public B setTag(Object tag) {
            this.tag = tag;
            return (B) this;
        }

        public B setPriority(Priority priority) {
            this.priority = priority;
            return (B) this;
        }

        /** Sends Cache-Control: max-age, so a cached GET answer younger than that is used. */
        public B setMaxAgeCacheControl(int maxAge, TimeUnit timeUnit) {
            this.cacheControl = new CacheControl.Builder().maxAge(maxAge, timeUnit).build();
            return (B) this;
        }
    }

    public static class GetRequestBuilder extends Builder<GetRequestBuilder> {
        GetRequestBuilder(String url) {
            super(url);
        }

        public ANRequest build() {
            return new ANRequest(this, Kind.GET);
        }
    }

    /** POST with a form-encoded body (an empty form when no parameter is added). */
    public static class PostRequestBuilder extends Builder<PostRequestBuilder> {
        final Map<String, String> bodyParameters = new LinkedHashMap<>();

        PostRequestBuilder(String url) {
            super(url);
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            if (key != null) {
                bodyParameters.put(key, value == null ? "" : value);
            }
            return this;
        }

        /** Adds every entry; a null map adds nothing. */
        public PostRequestBuilder addBodyParameter(Map<String, String> parameters) {
            if (parameters != null) {
                for (Map.Entry<String, String> e : parameters.entrySet()) {
                    addBodyParameter(e.getKey(), e.getValue());
                }
            }
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this, Kind.POST);
        }
    }

    public static class DownloadBuilder extends Builder<DownloadBuilder> {
        final String dirPath;
        final String fileName;
        Executor executor;

        DownloadBuilder(String url, String dirPath, String fileName) {
            super(url);
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        /** The executor that runs startDownload (a shared worker pool when not set). */
        public DownloadBuilder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this, Kind.DOWNLOAD);
        }
    }
}
