// The box's VOD catalogue; the dashboard starts it by class: com.braradex.braradex.webtv.vod.bigscreen.ui.main.VodMainActivity
package com.braradex.braradex.webtv.vod.bigscreen.ui.main;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Hosts the box's VOD catalogue, VodMainFragment.
 */
public class VodMainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new VodMainFragment())
                    .commit();
        }
    }
}
