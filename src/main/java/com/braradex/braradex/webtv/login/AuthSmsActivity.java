package com.braradex.braradex.webtv.login;

import androidx.fragment.app.FragmentActivity;

public class AuthSmsActivity extends FragmentActivity {
}
