package com.braradex.braradex.webtv.login;

import androidx.fragment.app.Fragment;

import com.braradex.braradex.webtv.models.LoginListener;

public class SignUpFragment extends Fragment {
    public static boolean signup_success;
    public static String signup_username;
    public static String signup_pass;

    public static SignUpFragment newInstance(LoginListener listener) {
        return new SignUpFragment();
    }
}
