package com.braradex.braradex.webtv.util;

import android.app.Activity;

import com.braradex.braradex.webtv.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

/**
 * The interstitial ad shown between channel changes. Built with the activity, it starts loading
 * the first ad at once; showAd shows it only when one has loaded.
 */
public class AdMobUtil {

    private final InterstitialAd mInterstitialAd;

    public AdMobUtil(Activity activity) {
        MobileAds.initialize(activity, activity.getString(R.string.admob_app_id));
        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(activity.getString(R.string.admob_interstitial_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public InterstitialAd getmInterstitialAd() {
        return mInterstitialAd;
    }

    public void showAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
