package com.braradex.braradex.webtv.account.tv;

import android.os.Bundle;
import android.text.InputType;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.lifecycle.ViewModelProviders;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.encryption.Encryption;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.vod.components.BraradexViewModel;

import java.util.List;

/**
 * The change-password step opened from the settings step: the current and the new password are
 * sent to the server; on success the stored encrypted password becomes the new one.
 */
public class GuidedStepPasswordFragment extends GuidedStepSupportFragment {
    private static final long CURRENT_PASSWORD_ID = 1;
    private static final long NEW_PASSWORD_ID = 2;
    private static final long SAVE_BUTTON = 10;

    private BraradexViewModel braradexViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        braradexViewModel = ViewModelProviders.of(this).get(BraradexViewModel.class);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.changepassword), "", "", null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(passwordAction(CURRENT_PASSWORD_ID, R.string.current_password));
        actions.add(passwordAction(NEW_PASSWORD_ID, R.string.new_password));
    }

    private GuidedAction passwordAction(long id, int title) {
        return new GuidedAction.Builder(getActivity())
                .id(id)
                .title(getString(title))
                .description("")
                .descriptionEditable(true)
                .descriptionEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .build();
    }

    @Override
    public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getActivity())
                .title(getString(R.string.save))
                .id(SAVE_BUTTON)
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() != SAVE_BUTTON) {
            return;
        }
        String newPassword = findActionById(NEW_PASSWORD_ID).getDescription().toString();
        braradexViewModel.changePasswordObservable(findActionById(CURRENT_PASSWORD_ID).getDescription().toString(), newPassword)
                .observe(this, response -> {
                    if (response.isSuccessful() && response.status_code == 200) {
                        try {
                            PrefsHelper.getInstance().setValue(BraradexCacheKey.PASSWORD_ENCRYPTED, Encryption.Encrypt(newPassword, PrefsHelper.getInstance().getString(BraradexCacheKey.LOCAL_ENCRYPTION_KEY, "")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getParentFragmentManager().popBackStack();
                    }
                    Utils.ToastMessage(response.extra_data);
                });
    }
}
