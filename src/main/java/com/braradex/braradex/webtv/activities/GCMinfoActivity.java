package com.braradex.braradex.webtv.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.customdialog.CustomTiboDialogK;
import com.braradex.braradex.webtv.customdialog.CustomTiboDialogViewModel;
import com.braradex.braradex.webtv.customdialog.CustomTiboDialogViewModelFactory;
import com.braradex.braradex.webtv.customdialog.DialogData;
import com.braradex.braradex.webtv.dashboard.DashboardActivity;
import com.braradex.braradex.webtv.database.DatabaseQueries;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.Constants;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Utils;
import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;

/**
 * Shows a push message (extras keyed by Constants.Notification: title, body, type, values) in a
 * CustomTiboDialogK. A message of type "channel" names a channel number in values: its dialog
 * offers to watch it, which opens the player on that channel. Dismissing the dialog finishes this
 * activity (CustomTiboDialogK.onDetach).
 */
public class GCMinfoActivity extends FragmentActivity {

    private static final String TAG = "GCMinfoActivity ";
    /** The message type whose values carry a channel number. */
    private static final String TYPE_CHANNEL = "channel";

    /**
     * Set when the player is opened here for a pin-protected channel, so that the player's start
     * does not swap that channel for the first one; the player clears it once read.
     */
    public static boolean openScheduledPinProtected = false;

    private CustomTiboDialogK dialog;
    private int channelNumber = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        String title = extras.getString(Constants.Notification.TITLE, "");
        String body = extras.getString(Constants.Notification.BODY, "");
        if (utility.stringCompareIgnoreCase(extras.getString(Constants.Notification.TYPE), TYPE_CHANNEL)) {
            try {
                channelNumber = Integer.parseInt(extras.getString(Constants.Notification.VALUES, "").trim());
            } catch (NumberFormatException e) {
                log.e(TAG + "no channel number in " + extras.getString(Constants.Notification.VALUES));
            }
        }

        DialogData dialogData = channelNumber > 0
                ? new DialogData("", title, body, getString(R.string.cancel), Utils.CustomDialogActions.CANCEL,
                        getString(R.string.watch), Utils.CustomDialogActions.PLAY_CHANNEL)
                : new DialogData("", title, body, "", Utils.CustomDialogActions.CANCEL,
                        getString(R.string.ok1), Utils.CustomDialogActions.CANCEL);

        // A recreated screen (rotation) has its dialog back from the fragment manager.
        dialog = (CustomTiboDialogK) getSupportFragmentManager().findFragmentByTag(TAG);
        if (dialog == null) {
            dialog = new CustomTiboDialogK(this);
            Bundle args = new Bundle();
            args.putParcelable(Utils.DIALOG_DATA_KEY, dialogData);
            dialog.setArguments(args);
        }

        CustomTiboDialogViewModel viewModel = ViewModelProviders.of(this, new CustomTiboDialogViewModelFactory(dialogData))
                .get(CustomTiboDialogViewModel.class);
        viewModel.getPressedButton().observe(this, this::dialogButtonPress);

        if (!dialog.isAdded()) {
            dialog.show(getSupportFragmentManager(), TAG);
        }
    }

    private void dialogButtonPress(final Utils.CustomDialogActions action) {
        log.i(TAG + "buttonpressed " + action);
        if (action == Utils.CustomDialogActions.PLAY_CHANNEL) {
            TVChannelObject channel = DatabaseQueries.getChannelByNumber(channelNumber);
            openScheduledPinProtected = channel != null && utility.stringCompareIgnoreCase(channel.pin_protected, "true");
            DashboardActivity.channel_to_be_played = channelNumber;
            DashboardActivity.fromGcminfoactivity = true;
            // The player starts on the last viewed channel when told to continue it.
            PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED, "" + channelNumber);
            startActivity(new Intent(this, PlayerActivity.class).putExtra(Utils.CURRENT_CATEGORY_ID, 0)
                    .putExtra("should_continue_last_channel", true));
        }
        dialog.dismiss();
    }
}
