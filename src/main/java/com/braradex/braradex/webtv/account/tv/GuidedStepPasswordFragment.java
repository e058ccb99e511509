/*
 * A Leanback step for a new password. A Save click builds the full account settings map from the
 * step's arguments plus the typed password, and sends it through the view model. Only a successful
 * response with status 200 stores the new password encrypted with the local key and pops this
 * step. The response's extra_data is toasted in every case.
 */
package com.braradex.braradex.webtv.account.tv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.lifecycle.ViewModelProviders;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.encryption.Encryption;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.vod.components.BraradexViewModel;

import java.util.HashMap;

/**
 * The change-password step opened from the settings step, laid out like the hotel info step: the new
 * password is saved with the settings the step was opened with; on success the stored encrypted
 * password becomes the new one and the step closes.
 */
public class GuidedStepPasswordFragment extends GuidedStepSupportFragment {

    private BraradexViewModel braradexViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is fragment-scoped, and each Save click observes a new LiveData from it.
        braradexViewModel = ViewModelProviders.of(this).get(BraradexViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guided_step_password, container, false);
        EditText newPassword = view.findViewById(R.id.password_new);

        view.findViewById(R.id.password_save).setOnClickListener(v -> {
            // The text is read when Save is pressed, and an empty field is sent as it is.
            String password = newPassword.getText().toString();
            HashMap<String, String> settings = new HashMap<>();
            // The step must be opened with arguments, or getArguments() is null here. A string key
            // missing from them is put as null.
            for (String key : new String[]{"player", "pin", "timezone"}) {
                settings.put(key, getArguments().getString(key));
            }
            for (String key : new String[]{"get_messages", "show_adult", "auto_timezone"}) {
                // Booleans are sent as "true" or "false" text, and a missing key reads as false.
                settings.put(key, String.valueOf(getArguments().getBoolean(key)));
            }
            settings.put("password", password);
            // Each Save click starts a new request with its own observer on this fragment.
            braradexViewModel.setAccountSettingsObservable(settings).observe(this, response -> {
                if (response.isSuccessful() && response.status_code == 200) {
                    try {
                        // An empty key is used when no local key is stored. If encryption throws,
                        // the old stored password stays, but the step still closes.
                        PrefsHelper.getInstance().setValue(BraradexCacheKey.PASSWORD_ENCRYPTED, Encryption.Encrypt(password, PrefsHelper.getInstance().getString(BraradexCacheKey.LOCAL_ENCRYPTION_KEY, "")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getParentFragmentManager().popBackStack();
                }
                Utils.ToastMessage(response.extra_data);
            });
        });

        return view;
    }
}
