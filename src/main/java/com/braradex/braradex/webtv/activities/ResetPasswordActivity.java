package com.braradex.braradex.webtv.activities;

import androidx.fragment.app.FragmentActivity;

public class ResetPasswordActivity extends FragmentActivity {
}
