package com.braradex.braradex.webtv.pallycon;

import android.content.Context;

import com.inka.ncg2.Ncg2ExceptionalEventListener;

/**
 * The listener of the DRM agent's exceptional events, set up with the DRM service's API key.
 */
public class Ncg2ExceptionlEventListenerImpl implements Ncg2ExceptionalEventListener {

    private static final Ncg2ExceptionlEventListenerImpl instance = new Ncg2ExceptionlEventListenerImpl();

    private String apiKey = "";
    private Context context;

    private Ncg2ExceptionlEventListenerImpl() {
    }

    public static Ncg2ExceptionlEventListenerImpl getInstance() {
        return instance;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }
}
