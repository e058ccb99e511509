// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the ad service cannot be reached from this machine.
package com.google.android.gms.ads;

import android.content.Context;

/** Initialising does nothing: there is no ad service to contact. */
public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        // No ad service: nothing to set up.
    }
}
