/*
 * Shows a confirm or decline dialog for guest checkout. Confirm asks the view model for the
 * checkout result and, on success, closes the dialog, opens the dashboard and finishes the hosting
 * activity; decline only dismisses the dialog.
 */
package com.braradex.braradex.webtv.account.tv;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.dashboard.DashboardActivity;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.vod.components.BraradexViewModel;

public class CheckoutDialog extends DialogFragment {

    private BraradexViewModel braradexViewModel;
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AssetsDialogFragment);
        // Inflated with a null parent because the AlertDialog builder supplies the container once
        // setView is called.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.checkout_dialog, null);
        // Scoped to this dialog fragment, not to the activity, so it lives only as long as the
        // dialog.
        braradexViewModel = ViewModelProviders.of(this).get(BraradexViewModel.class);

        view.findViewById(R.id.checkout_dialog_confirm_btn).setOnClickListener(v -> setCheckoutDialog());

        view.findViewById(R.id.checkout_dialog_decline_btn).setOnClickListener(v -> dismiss());

        builder.setView(view);
        return builder.create();
    }

    private void setCheckoutDialog() {
        // The observer is tied to this fragment's lifecycle, and a null response is ignored, which
        // leaves the dialog open.
        braradexViewModel.setGuestCheckoutObservable().observe(this, response -> {
            if(response!=null){
                // Both checks must pass, so a successful response whose status_code is not 200
                // still shows the toast and stays on the dialog.
                if(response.isSuccessful() && response.status_code == 200){
                    dismiss();
                    // getActivity() is null once the fragment is detached, and navigation is
                    // skipped then. The dashboard is started before finish() so that it replaces
                    // the current screen.
                    if (getActivity() != null) {
                        startActivity(new Intent(getActivity(), DashboardActivity.class));
                        getActivity().finish();
                    }
                }else{
                    Utils.ToastMessage(response.extra_data);
                }
            }
        });
    }
}
