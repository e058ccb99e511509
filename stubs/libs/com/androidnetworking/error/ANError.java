// Stand-in for Fast Android Networking (com.androidnetworking): a failed request.
package com.androidnetworking.error;

/**
 * Why a request failed: a connection error (code 0), an HTTP status outside 2xx (the status as code,
 * the body as error body), an answer that is not the expected JSON, or a cancelled request.
 */
public class ANError extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;
    private final String errorBody;

    public ANError(String message, int errorCode, String errorBody, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
    }

    /** The HTTP status, or 0 when no HTTP answer came. */
    public int getErrorCode() {
        return errorCode;
    }

    /** The answer's body when the server answered with an error status, else null. */
    public String getErrorBody() {
        return errorBody;
    }
}
