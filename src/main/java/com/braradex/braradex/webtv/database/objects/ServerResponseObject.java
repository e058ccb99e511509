package com.braradex.braradex.webtv.database.objects;

import java.util.ArrayList;

/**
 * The middleware's answer: {status_code, extra_data, error_description, response_object:[...]}.
 * isSuccessful tells whether the HTTP call itself succeeded; status_code is the server's own code.
 */
public class ServerResponseObject<T> {
    public int status_code;
    public String extra_data = "";
    public String error_description = "";
    public ArrayList<T> response_object;
    private transient boolean successful;

    public ServerResponseObject() {
    }

    public ServerResponseObject(String message) {
        extra_data = message;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public String getExtra_data() {
        return extra_data;
    }

    public int getStatus_code() {
        return status_code;
    }

    public ArrayList<T> getResponse_object() {
        return response_object;
    }
}
