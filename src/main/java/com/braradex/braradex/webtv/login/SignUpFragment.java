/*
 * Creates an account on the server. Trimmed username and password are required before the sign-up
 * call is made. Success needs both isSuccessful and status 200; it then stores the credentials in
 * the static fields, sets signup_success and asks the listener to return to the login screen.
 */
package com.braradex.braradex.webtv.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.models.LoginListener;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.vod.components.BraradexViewModel;

/**
 * Creates an account on the server. On success the new credentials are left in the static
 * fields below and the login screen comes back; LoginFragment.onResume fills its fields from them.
 */
public class SignUpFragment extends Fragment {
    /**
     * These fields are static, so they are shared by every instance and keep their values until
     * something overwrites them.
     */
    public static boolean signup_success;
    public static String signup_username;
    public static String signup_pass;

    private LoginListener loginListener;
    private BraradexViewModel braradexViewModel;

    /**
     * The listener is kept only in a field, not in the arguments, so a fragment the system
     * rebuilds from its class has none; the null check further down covers that case.
     */
    public static SignUpFragment newInstance(LoginListener listener) {
        SignUpFragment signUpFragment = new SignUpFragment();
        signUpFragment.loginListener = listener;
        return signUpFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        braradexViewModel = ViewModelProviders.of(this).get(BraradexViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_up_fragment, container, false);
        EditText username = view.findViewById(R.id.sign_up_username);
        EditText password = view.findViewById(R.id.sign_up_password);
        EditText email = view.findViewById(R.id.sign_up_email);
        Button signUpButton = view.findViewById(R.id.sign_up_button);

        signUpButton.setOnClickListener(v -> {
            String user = username.getText().toString().trim();
            String pass = password.getText().toString().trim();
            // Both trimmed fields must be non-empty; the email may be empty.
            if (user.isEmpty() || pass.isEmpty()) {
                Utils.ToastMessage(getString(R.string.requireuserpass));
                return;
            }
            // The button is disabled until an answer arrives, so repeated taps cannot send several
            // requests; it is enabled again on any answer.
            signUpButton.setEnabled(false);
            braradexViewModel.signUpObservable(user, pass, email.getText().toString().trim()).observe(getViewLifecycleOwner(), response -> {
                signUpButton.setEnabled(true);
                // The server's message is shown for a success and for a failure alike.
                Utils.ToastMessage(response.extra_data);
                if (response.isSuccessful() && response.status_code == 200) {
                    // The credentials are stored before signup_success is set to true.
                    signup_username = user;
                    signup_pass = pass;
                    signup_success = true;
                    if (loginListener != null)
                        loginListener.onLoginSelected();
                }
            });
        });
        username.requestFocus();
        return view;
    }
}
