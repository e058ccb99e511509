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

/**
 * The change-password step opened from the settings step, laid out like the hotel info step: the
 * current and the new password are sent to the server; on success the stored encrypted password
 * becomes the new one and the step closes.
 */
public class GuidedStepPasswordFragment extends GuidedStepSupportFragment {

    private BraradexViewModel braradexViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        braradexViewModel = ViewModelProviders.of(this).get(BraradexViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guided_step_password, container, false);
        EditText currentPassword = view.findViewById(R.id.password_current);
        EditText newPassword = view.findViewById(R.id.password_new);

        view.findViewById(R.id.password_save).setOnClickListener(v -> {
            String password = newPassword.getText().toString();
            braradexViewModel.changePasswordObservable(currentPassword.getText().toString(), password).observe(this, response -> {
                if (response.isSuccessful() && response.status_code == 200) {
                    try {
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
