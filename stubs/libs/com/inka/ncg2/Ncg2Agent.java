// Stand-in for the INKA NCG2 DRM agent (com.inka.ncg2): its licence server always refuses.
package com.inka.ncg2;

import android.content.Context;

/**
 * The DRM agent, one per process ({@link #getInstance()}). {@link #init} succeeds (it contacts no
 * server); every licence acquisition throws {@link Ncg2Exception}, and so does every play-URL request
 * of its {@link Ncg2LocalWebServer}. There is no key and no way round it.
 */
public class Ncg2Agent {

    /** How content may be played without a network connection. */
    public enum OfflineSupportPolicy {
        OfflineSupport;

        private int countOfExecutionLimit;

        public void setCountOfExecutionLimit(int count) {
            this.countOfExecutionLimit = count;
        }
    }

    private static final Ncg2Agent INSTANCE = new Ncg2Agent();

    private final Ncg2LocalWebServer localWebServer = new Ncg2LocalWebServer();
    private volatile boolean initialized;
    private volatile Ncg2ExceptionalEventListener exceptionalEventListener;

    private Ncg2Agent() {
    }

    public static Ncg2Agent getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void init(Context context, OfflineSupportPolicy policy) throws Ncg2Exception {
        if (context == null) {
            throw new Ncg2Exception("No context");
        }
        initialized = true;
    }

    public void setExceptionalEventListener(Ncg2ExceptionalEventListener listener) {
        this.exceptionalEventListener = listener;
    }

    public Ncg2LocalWebServer getLocalWebServer() {
        return localWebServer;
    }

    /** Always refused by the licence server. */
    public void acquireLicenseByToken(String customerId, String userId, String siteId, String token,
                                      String licenseServerUrl, boolean forceUpdate) throws Ncg2Exception {
        throw new Ncg2Exception("Licence refused by " + licenseServerUrl);
    }
}
