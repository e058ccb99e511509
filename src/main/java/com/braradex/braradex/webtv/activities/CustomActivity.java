package com.braradex.braradex.webtv.activities;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.LocaleHelper;
import com.braradex.braradex.webtv.util.PrefsHelper;

/**
 * Base of the player screens. Each resume records the screen's class name under
 * RUNNING_ACTIVITY, so the screen resumed next can tell which one the user came back from.
 */
public class CustomActivity extends FragmentActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        PrefsHelper.getInstance().setValue(BraradexCacheKey.RUNNING_ACTIVITY, getClass().getSimpleName());
    }
}
