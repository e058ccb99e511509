package com.braradex.braradex.webtv.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.util.LocaleHelper;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.vod.components.BraradexViewModel;

/**
 * Asks for the verification code the server sent by SMS when a login answered 703 (YESNET). The
 * server checks the code for the extra "username"; then the code is returned (extra "code",
 * RESULT_OK) and the next login goes through. Back returns RESULT_CANCELED.
 */
public class AuthSmsActivity extends FragmentActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_sms_activity);

        String username = getIntent().getStringExtra("username");
        BraradexViewModel braradexViewModel = ViewModelProviders.of(this).get(BraradexViewModel.class);
        EditText codeText = findViewById(R.id.sms_code_txt);

        findViewById(R.id.sms_button_ok).setOnClickListener(view -> {
            String code = codeText.getText().toString().trim();
            braradexViewModel.verifySmsCodeObservable(username, code).observe(this, response -> {
                if (response.isSuccessful()) {
                    setResult(RESULT_OK, new Intent().putExtra("code", code));
                    finish();
                } else
                    Utils.ToastMessage(response.extra_data);
            });
        });
    }
}
