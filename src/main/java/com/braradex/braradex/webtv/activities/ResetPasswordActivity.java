/*
 * Sends a password reset for the typed username and closes the screen once the server confirms it.
 * The click handler trims the name and refuses an empty one with a toast. Otherwise it disables
 * the button and observes the view model's reset request. Every answer re-enables the button and
 * toasts the server's text. Only a successful answer with status 200 finishes the activity.
 */
package com.braradex.braradex.webtv.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.vod.components.BraradexViewModel;

/**
 * Asks for the username and sends the server's password reset request (apiv2/credentials/reset_password);
 * the server's answer is toasted, and the screen closes once the reset is done.
 */
public class ResetPasswordActivity extends FragmentActivity {

    private BraradexViewModel braradexViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        braradexViewModel = ViewModelProviders.of(this).get(BraradexViewModel.class);

        EditText username = findViewById(R.id.reset_password_username);
        Button resetButton = findViewById(R.id.reset_password_button);
        resetButton.setOnClickListener(v -> {
            String user = username.getText().toString().trim();
            if (user.isEmpty()) {
                Utils.ToastMessage(getString(R.string.reset_password_enter_username));
                return;
            }
            // Disabled until the answer arrives, so a second press cannot start another request in
            // the meantime.
            resetButton.setEnabled(false);
            braradexViewModel.resetPasswordObservable(user).observe(this, response -> {
                resetButton.setEnabled(true);
                Utils.ToastMessage(response.extra_data);
                if (response.isSuccessful() && response.status_code == 200)
                    finish();
            });
        });
        username.requestFocus();
    }
}
