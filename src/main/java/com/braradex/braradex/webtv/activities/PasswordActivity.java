package com.braradex.braradex.webtv.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.util.Utils;

/**
 * The PIN entry shown over the player, with the title given under Utils.PASSWORD_DIALOG_TITLE.
 * It leaves its answer in password_entered and closes: the typed PIN, or "previous" or "next"
 * (play the neighbouring channel instead), or "exit" when left with BACK. The player reads the
 * answer when it resumes.
 */
public class PasswordActivity extends CustomActivity {

    public static String password_entered = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_activity);
        ((TextView) findViewById(R.id.password_title)).setText(getIntent().getStringExtra(Utils.PASSWORD_DIALOG_TITLE));
        EditText input = findViewById(R.id.password_input);
        findViewById(R.id.password_ok).setOnClickListener(v -> answer(input.getText().toString()));
        findViewById(R.id.password_previous).setOnClickListener(v -> answer("previous"));
        findViewById(R.id.password_next).setOnClickListener(v -> answer("next"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            answer("exit");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void answer(String answer) {
        password_entered = answer;
        finish();
    }
}
