package com.braradex.braradex.webtv.account.tv;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.lifecycle.ViewModelProviders;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.LocaleHelper;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.vod.components.BraradexViewModel;

import java.util.Locale;
import java.util.Map;

/**
 * The TV account screen, opened from the dashboard's account row. It loads the account settings
 * (apiv2/customer/settings) when it starts and whenever the first step is shown again, keeps the
 * PLAYER preference up to date with them, and hosts the account steps.
 */
public class GuidedStepPersonalActivity extends FragmentActivity {

    private BraradexViewModel braradexViewModel;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        braradexViewModel = ViewModelProviders.of(this).get(BraradexViewModel.class);
        if (savedInstanceState == null) {
            GuidedStepSupportFragment.addAsRoot(this, new GuidedStepPersonalFragment(), android.R.id.content);
        }
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                loadSettings(false);
            }
        });
        loadSettings(false);
    }

    /**
     * Loads the account settings and stores the player; with openSettings, then opens the settings
     * step with them.
     */
    void loadSettings(boolean openSettings) {
        braradexViewModel.getAccountSettingsObservable().observe(this, response -> {
            if (!response.isSuccessful() || response.getResponse_object().isEmpty()) {
                Utils.ToastMessage(response.extra_data);
                return;
            }
            Map<?, ?> settings = (Map<?, ?>) response.getResponse_object().get(0);
            String player = String.valueOf(settings.get("player"));
            // The server keeps the player's display name; lower-cased it is a Constants.Players code.
            PrefsHelper.getInstance().setValue(BraradexCacheKey.PLAYER, player.toLowerCase(Locale.ROOT));
            if (openSettings) {
                Bundle arguments = new Bundle();
                arguments.putString("fragment_title", getString(R.string.settings));
                arguments.putString("player", player);
                arguments.putBoolean("get_messages", Boolean.TRUE.equals(settings.get("get_messages")));
                arguments.putString("password", Utils.getPassword());
                arguments.putString("pin", String.valueOf(settings.get("pin")));
                arguments.putBoolean("show_adult", Boolean.TRUE.equals(settings.get("show_adult")));
                arguments.putBoolean("auto_timezone", Boolean.TRUE.equals(settings.get("auto_timezone")));
                arguments.putString("timezone", String.valueOf(((Number) settings.get("timezone")).intValue()));
                GuidedStepSupportFragment fragment = new GuidedStepSettingsFragment();
                fragment.setArguments(arguments);
                GuidedStepSupportFragment.add(getSupportFragmentManager(), fragment);
            }
        });
    }
}
