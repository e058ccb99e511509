package com.braradex.braradex.webtv.util;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;

/**
 * An AlertDialog builder whose dialog puts the focus on its positive button when it shows, so
 * that a remote control can answer it at once.
 */
public class AlertDialogFocusedButton extends AlertDialog.Builder {

    public AlertDialogFocusedButton(Context context) {
        super(context);
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        dialog.setOnShowListener(shown -> {
            Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (positive != null) {
                positive.setFocusable(true);
                positive.requestFocus();
            }
        });
        return dialog;
    }
}
