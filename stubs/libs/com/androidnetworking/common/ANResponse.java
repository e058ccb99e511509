// Stand-in for Fast Android Networking (com.androidnetworking): the answer of a synchronous request.
package com.androidnetworking.common;

import com.androidnetworking.error.ANError;

/** Either a result (success) or an ANError, plus the OkHttp response when the server answered. */
public class ANResponse<T> {

    private final T result;
    private final ANError error;
    private final okhttp3.Response okHttpResponse;

    public ANResponse(T result, ANError error, okhttp3.Response okHttpResponse) {
        this.result = result;
        this.error = error;
        this.okHttpResponse = okHttpResponse;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public T getResult() {
        return result;
    }

    public ANError getError() {
        return error;
    }

    /** The OkHttp response (its body already read), or null when no HTTP answer came. */
    public okhttp3.Response getOkHttpResponse() {
        return okHttpResponse;
    }
}
