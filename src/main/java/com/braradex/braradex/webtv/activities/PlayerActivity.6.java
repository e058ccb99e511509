package com.braradex.braradex.webtv.activities;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import com.framework.utilityframe.utility.utility;
import com.braradex.braradex.webtv.CatchUpRuler.CatchUpRuler;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.database.DatabaseQueries;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.braradex.braradex.webtv.exoplayer_activities.OsdBox;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.web.SendAnalyticsLogs;
import java.util.Timer;

public class PlayerActivity extends CustomActivity implements GestureDetector.OnGestureListener, CatchUpRuler.DialogDismissListener {


    public CustomVideoView surface_view;

    public OsdBox osd;

    protected TextView channelSwitcher;
    public Handler handler;
    protected Gallery ChannelGallery;
    public static Timer MyTimer = new Timer();
    private TVChannelObject first_channel;



    protected String pin;                //local pin protection variable

    protected Runnable Dismiss_OSD_display;

    public boolean shortPress;
    private Dialog password_prompt_dialog, close_player_prompt_dialog;
    private Button enter_btn, ok_btn;

    public boolean is_adult_content;

    private boolean close_player, show_new_close_player_dialog;
    private TextView adult_channel_name, close_player_message;
    private ImageView adult_channel_icon;

    public int current_category_id;
    private AlertDialog close_player_alert;


    private Runnable swithChannelWithNumber;

    /**
     * Restarts the OSD hide delay at 10 seconds so the OSD stays visible after the favourite
     * toggle.
     */
    public void checkAsFavorite(){
        osd.checkAsFavorite();
        handler.removeCallbacks(Dismiss_OSD_display);
        handler.postDelayed(Dismiss_OSD_display, 10000L);
    }


    /**
     * Loads the stored pin off the UI thread, then always opens PasswordActivity, whether or not a
     * pin is stored.
     */
    private class CheckPassword extends AsyncTask<String, String, String> {

        /**
         * Override this method to perform a computation on a background thread.
         */
        @Override
        protected String doInBackground(String... strings) {
            Thread.currentThread().setName("CheckPassword");
            // When no PIN is stored, pin keeps its earlier value.
            if (PrefsHelper.getInstance().isSet(BraradexCacheKey.PIN))
                pin = PrefsHelper.getInstance().getString(BraradexCacheKey.PIN,"");

            return "";
        }

        /**
         * <p>Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         * <p>
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(String result) {

            Intent i = new Intent();
            i.setClass(PlayerActivity.this, PasswordActivity.class);
            i.putExtra(Utils.PASSWORD_DIALOG_TITLE, getString(R.string.password));
            startActivity(i);
        }
    }

    public void setPasswordPromptDialog() {

        password_prompt_dialog = new Dialog(PlayerActivity.this);
        password_prompt_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        password_prompt_dialog.setContentView(R.layout.password_prompt_dialog);

        enter_btn = (Button) password_prompt_dialog.findViewById(R.id.enter_btn);

        adult_channel_icon = (ImageView) password_prompt_dialog.findViewById(R.id.adult_channel_icon);
        adult_channel_name = (TextView) password_prompt_dialog.findViewById(R.id.adult_channel_name);

        ImageView next_channel_btn = (ImageView) password_prompt_dialog.findViewById(R.id.next_channel);
        ImageView prev_channel_btn = (ImageView) password_prompt_dialog.findViewById(R.id.prev_channel);

        next_channel_btn.setOnClickListener(v -> {

            if (surface_view != null && surface_view.getCurrentPlayingChannel() != null) {

                // Steps from the last viewed channel number in prefs, or from first_channel when
                // none is stored; a stored value that is not an integer makes parseInt throw
                // NumberFormatException.
                TVChannelObject i = DatabaseQueries.getNextChannel(Integer.parseInt(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED, "" + first_channel.channel_number)), current_category_id, true, is_adult_content);

                // With no neighbour in this category and adult filter, the current channel is
                // started again instead of leaving i null.
                if (i == null) {
                    i = surface_view.getCurrentPlayingChannel();
                }

                //the password is only asked for pin protected channels, unless the correct pin was already entered
                if ((!utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) || PasswordActivity.password_entered == "") && utility.stringCompareIgnoreCase(i.pin_protected, "true")) {
                    // A cancelled Timer cannot schedule again, so it is replaced at once; MyTimer
                    // is static, so this also stops tasks queued by any other PlayerActivity
                    // instance.
                    MyTimer.cancel();
                    MyTimer = new Timer();
                    new PlayChannel(new CustomVideoViewChangeChannel(i, "password_prompt_next_channel", true)).execute();
                } else {
                    MyTimer.cancel();
                    MyTimer = new Timer();
                    new PlayChannel(new CustomVideoViewChangeChannel(i, "password_prompt_next_channel", false)).execute();
                }

                // Logs the name stored as last viewed as the previous channel and i as the new
                // one; the play time defaults to 0 when none was saved.
                new SendLog(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), "keypad", PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), i.title).execute(0);

            }
        });

        prev_channel_btn.setOnClickListener(v -> {

            if (surface_view != null && surface_view.getCurrentPlayingChannel() != null) {

                // Unlike the next button, this falls back to channel number 0 when no last viewed
                // channel is stored.
                TVChannelObject i = DatabaseQueries.getNextChannel(Integer.parseInt(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED, "0")), current_category_id, false, is_adult_content);

                if (i == null) {
                    i = surface_view.getCurrentPlayingChannel();
                }

                //the password is only asked for pin protected channels, unless the correct pin was already entered
                if ((!utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) || PasswordActivity.password_entered == "") && utility.stringCompareIgnoreCase(i.pin_protected, "true")) {
                    MyTimer.cancel();
                    MyTimer = new Timer();
                    new PlayChannel(new CustomVideoViewChangeChannel(i, "password_prompt_prev_channel", true)).execute();
                } else {
                    MyTimer.cancel();
                    MyTimer = new Timer();
                    new PlayChannel(new CustomVideoViewChangeChannel(i, "password_prompt_prev_channel", false)).execute();
                }

                new SendLog(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), "keypad", PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), i.title).execute(0);

            }
        });

        // Closes the prompt before the password screen opens.
        enter_btn.setOnClickListener(v -> {
            password_prompt_dialog.dismiss();
            // Renames the thread that runs this click listener.
            Thread.currentThread().setName("Live");
            new CheckPassword().execute("");
        });

        /*
         *In the password prompt dialog a confirm key on the remote opens the password insertion dialog,
         *while KEYCODE_DPAD_DOWN and KEYCODE_DPAD_UP switch channels
         */
        password_prompt_dialog.setCancelable(false);
        // The dialog is not cancelable, so BACK reaches this listener and must be handled here.
        password_prompt_dialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // With no earlier channel to return to, BACK closes the whole player.
                if (surface_view != null && surface_view.getPreviousPlayingChannel() == null) {
                    finish();
                    return true;
                } else {
                    if (password_prompt_dialog.isShowing())
                        password_prompt_dialog.dismiss();
                    if (ChannelGallery.isShown()) {
                        surface_view.setCurrentPlayingChannel(surface_view.getPreviousPlayingChannel());
                        osd.setCurrent_playing_channel(surface_view.getPreviousPlayingChannel());
                    }
                    surface_view.setCurrentPlayingChannel(surface_view.getPreviousPlayingChannel());
                    osd.setCurrent_playing_channel(surface_view.getPreviousPlayingChannel());
                    // Restores the earlier channel in all three prefs keys so later next and
                    // previous steps start from it.
                    PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, surface_view.getCurrentPlayingChannel().title);
                    PrefsHelper.getInstance().setValue(BraradexCacheKey.PLAYING_CHANNEL, surface_view.getCurrentPlayingChannel().channel_number);
                    PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED, surface_view.getCurrentPlayingChannel().channel_number + "");
                    surface_view.requestFocus();
                    Thread.currentThread().setName("Live");
                    return true;
                }
            }

            // While shortPress is set, every key other than BACK is swallowed.
            if (shortPress) {
                return true;
            }

            // Acts on ACTION_DOWN only, so one press switches once rather than on both down and
            // up; UP asks for the next channel.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP & event.getAction() == KeyEvent.ACTION_DOWN) {

                if (surface_view != null && surface_view.getCurrentPlayingChannel() != null) {

                    if (password_prompt_dialog.isShowing())
                        password_prompt_dialog.dismiss();

                    TVChannelObject i = DatabaseQueries.getNextChannel(Integer.parseInt(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED, "0")), current_category_id, true, is_adult_content);

                    if (i == null) {
                        i = surface_view.getCurrentPlayingChannel();
                    }

                    //the password is only asked for pin protected channels, unless the correct pin was already entered
                    if ((!utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) || PasswordActivity.password_entered == "") && utility.stringCompareIgnoreCase(i.pin_protected, "true")) {
                        MyTimer.cancel();
                        MyTimer = new Timer();
                        new PlayChannel(new CustomVideoViewChangeChannel(i, "KEYCODE_DPAD_UP", true)).execute();
                    } else {
                        MyTimer.cancel();
                        MyTimer = new Timer();
                        new PlayChannel(new CustomVideoViewChangeChannel(i, "KEYCODE_DPAD_UP", false)).execute();
                    }


                    new SendLog(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), "keypad", PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), i.title).execute(0);
                }
                return true;
            }

            // DOWN passes false to getNextChannel and so moves to the previous channel.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN & event.getAction() == KeyEvent.ACTION_DOWN) {

                if (surface_view != null && surface_view.getCurrentPlayingChannel() != null) {

                    if (password_prompt_dialog.isShowing())
                        password_prompt_dialog.dismiss();

                    TVChannelObject i = DatabaseQueries.getNextChannel(Integer.parseInt(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED, "0")), current_category_id, false, is_adult_content);

                    if (i == null) {
                        i = surface_view.getCurrentPlayingChannel();
                    }

                    //the password is only asked for pin protected channels, unless the correct pin was already entered
                    if ((!utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) || PasswordActivity.password_entered == "") && utility.stringCompareIgnoreCase(i.pin_protected, "true")) {
                        MyTimer.cancel();
                        MyTimer = new Timer();
                        new PlayChannel(new CustomVideoViewChangeChannel(i, "KEYCODE_DPAD_DOWN", true)).execute();
                    } else {
                        MyTimer.cancel();
                        MyTimer = new Timer();
                        new PlayChannel(new CustomVideoViewChangeChannel(i, "KEYCODE_DPAD_DOWN", false)).execute();
                    }

                    new SendLog(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), "keypad", PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), i.title).execute(0);

                }
                return true;
            }


            /*
             *ENTER or DPAD_CENTER opens the password insertion dialog
             */
            if (keyCode == KeyEvent.KEYCODE_ENTER & event.getAction() == KeyEvent.ACTION_DOWN || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER & event.getAction() == KeyEvent.ACTION_UP)) {
                password_prompt_dialog.dismiss();
                Thread.currentThread().setName("Live");
                new CheckPassword().execute("");
            }

            // Every key is reported as handled, so none reaches the dialog's default handling.
            return true;
        });
    }

    /**
     * Does nothing unless the number entry is on screen; otherwise drops the pending switch by
     * number and clears the typed digits.
     */
    private void cancelChannelChangeByNumber() {
        if (channelSwitcher.getVisibility() == View.VISIBLE) {
            handler.removeCallbacks(swithChannelWithNumber);
            channelSwitcher.setVisibility(View.GONE);
            channelSwitcher.setText("");
        }
    }

    /**
     * Sends one "channel change" analytics event on a background thread; onPostExecute does
     * nothing.
     */
    public class SendLog extends AsyncTask<Integer, Integer, Integer> {

        String method, prev_channel, current_channel;
        long channel_playtime;

        SendLog(String prev_channel, String method, long channel_playtime, String current_channel) {

            this.method = method;
            this.channel_playtime = channel_playtime;
            this.current_channel = current_channel;
            this.prev_channel = prev_channel;
        }

        /**
         * Override this method to perform a computation on a background thread.
         *
         * @param integers
         */
        @Override
        protected Integer doInBackground(Integer... integers) {
            Thread.currentThread().setName("SleepTask");
            SendAnalyticsLogs.logOnLiveTV("channel change", prev_channel, method, channel_playtime, current_channel, "nativeplayer", "-1", "-1");
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
        }
    }

    //Async Task that hides the OSD
    private class Dismiss_OSD_display extends AsyncTask<Integer, Integer, Integer> {

        /**
         * Override this method to perform a computation on a background thread.
         *
         * @param integers
         */
        @Override
        protected Integer doInBackground(Integer... integers) {
            Thread.currentThread().setName("DismissOSD");
            return 0;
        }

        /**
         * <p>Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         * <p>
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(Integer result) {
            // Skipped while the activity is finishing so no view is animated during teardown.
            if (!PlayerActivity.this.isFinishing()) {
                Utils.setViewGoneWithAnimation(osd, standart_fade_out_animation);
                refreshGenreListLayout();
            }
        }
    }

    /**
     * show_new_close_player_dialog picks between this custom dialog and the AlertDialog built by
     * setClosePlayerAlert.
     */
    public void setClosePlayerPromptDialog() {

        if (!show_new_close_player_dialog) {
            close_player_prompt_dialog = new Dialog(PlayerActivity.this, R.style.PasswordDialog);
            close_player_prompt_dialog.setCancelable(false);
            close_player_prompt_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            close_player_prompt_dialog.setContentView(R.layout.close_player_prompt_dialog);

            ok_btn = (Button) close_player_prompt_dialog.findViewById(R.id.yes_btn);
            close_player_message = (TextView) close_player_prompt_dialog.findViewById(R.id.close_player_message);

            ok_btn.setFocusable(true);
            ok_btn.requestFocus();

            close_player_message.setText(getString(R.string.closeplayerdesc));

            // hide() keeps the dialog so it can be shown again; the button clears close_player.
            ok_btn.setOnClickListener(v -> {
                close_player = false;
                close_player_prompt_dialog.hide();
            });
        } else {
            setClosePlayerAlert();
        }
    }

    /**
     * The only button is labelled cancel and clears close_player; the alert cannot be cancelled by
     * BACK.
     */
    public void setClosePlayerAlert() {
        close_player_alert = new AlertDialog.Builder(PlayerActivity.this, R.style.AlertDialogCustom)
                .setMessage(getString(R.string.closeplayerdesc))
                .setIcon(R.drawable.braradex_logo_icon)
                .setTitle(R.string.closeplayer)
                .setPositiveButton(getString(R.string.cancel), (dialog, which) -> close_player = false)
                .setCancelable(false)
                .create();
    }

    /**
     * Holds one channel change request: the target channel, a label for how the change was
     * started, and whether the pin prompt must be shown.
     */
    public class CustomVideoViewChangeChannel {

        protected Boolean show_prompt_dialog;
        protected TVChannelObject channel;
        protected String access_way;

        public CustomVideoViewChangeChannel(TVChannelObject channel, String access_way, Boolean show_prompt_dialog) {
            this.channel = channel;
            this.access_way = access_way;
            this.show_prompt_dialog = show_prompt_dialog;
        }
    }

}
