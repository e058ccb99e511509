// Stand-in for Google Mobile Ads (com.google.android.gms.ads): ad event callbacks.
package com.google.android.gms.ads;

/** Ad events; every method does nothing unless overridden. In this stand-in only onAdFailedToLoad is ever called. */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
