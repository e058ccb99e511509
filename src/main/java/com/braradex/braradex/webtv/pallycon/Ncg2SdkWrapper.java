package com.braradex.braradex.webtv.pallycon;

import android.content.Context;

import com.inka.ncg2.Ncg2Agent;

/**
 * The app's access to the NCG2 DRM agent, with the listener the player registers.
 */
public class Ncg2SdkWrapper {

    private static final Ncg2SdkWrapper instance = new Ncg2SdkWrapper();

    private Context context;
    private Ncg2SdkWrapperListenerImpl listener;

    private Ncg2SdkWrapper() {
    }

    public static Ncg2SdkWrapper getInstance() {
        return instance;
    }

    public Ncg2Agent getNcgAgent() {
        return Ncg2Agent.getInstance();
    }

    public void init(Context context, Ncg2SdkWrapperListenerImpl listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /** Drops the player's listener and context when the player stops. */
    public void release() {
        listener = null;
        context = null;
    }
}
