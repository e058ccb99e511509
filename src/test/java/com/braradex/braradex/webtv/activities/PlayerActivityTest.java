/*
 * Exercises PlayerActivity on a television profile against TestServer: opening, key presses, PIN
 * protection, tokened and encrypted URLs, ad counting, catch-up timers and the back key. open()
 * builds the player on category 0 and keeps its controller, so tests can drive lifecycle steps.
 * playing() reads the stream URI from the shadowed video view, and key() advances the clock before
 * each press. Channel state is shaped per test through preferences and direct SQL on the channel
 * table before the player opens.
 */
package com.braradex.braradex.webtv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.TestServer;
import com.braradex.braradex.webtv.TestSteps;
import com.braradex.braradex.webtv.global.Global;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class PlayerActivityTest {

    @Rule
    public TestServer server = new TestServer();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept, not just the activity, so tests can call pause, resume and stop.
     */
    private ActivityController<PlayerActivity> player;

    /** A signed-in device with the channels and the account's inactivity timeout stored, and the PIN. */
    private void logIn() {
        TestSteps.signIn();
    }

    private String nextStarted() {
        Intent i = shadowOf(app).getNextStartedActivity();
        // Null when nothing was started or the intent names no component.
        return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
    }

    /** Opens the player and waits until it plays. */
    private PlayerActivity open(Intent intent) {
        // Every test opens on category 0, whatever extras the caller set.
        player = Robolectric.buildActivity(PlayerActivity.class, intent.putExtra("current_cat_id", 0)).setup();
        TestServer.waitFor(() -> playing() != null);
        return player.get();
    }

    private String playing() {
        CustomVideoView video = player.get().surface_view;
        if (video == null) {
            return null;
        }
        ShadowVideoView shadow = Shadow.extract(video);
        // A URI is reported only while the state is START, so a stopped or unopened video counts
        // as not playing; the URI includes any query string.
        return shadow.getCurrentVideoState() == ShadowVideoView.START ? shadow.getVideoURIString() : null;
    }

    private String stream(int channel) {
        return server.middleware.url() + "/streams/" + channel + ".m3u8";
    }

    /** A remote key press; the clock moves on a second first, as between two presses. */
    private void key(int code) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        player.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        player.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Runs the handlers the key posted before the caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openingPlaysTheFirstChannel() {
        logIn();
        open(new Intent());
        // With no extras the player starts on channel 1.
        assertEquals(stream(1), playing());
        assertEquals(View.VISIBLE, player.get().osd.getVisibility());
    }

    @Test
    public void dpadUpPlaysTheNextChannelAndLogsTheChange() {
        logIn();
        // With adult channels turned off, DPAD_UP from channel 1 lands on channel 3; with the
        // default setting in the PIN test, the same key stops at the PIN dialog for channel 2.
        PrefsHelper.getInstance().setValue(BraradexCacheKey.ADULT_CHANNEL, false);
        open(new Intent());
        key(KeyEvent.KEYCODE_DPAD_UP);
        TestServer.waitFor(() -> playing() != null && playing().startsWith(stream(3)));
        // The switch is also reported to the analytics endpoint, tagged as a keypad change.
        TestServer.waitFor(() -> server.middleware.analytics().stream().anyMatch(e ->
                "channel change".equals(e.get("event_category")) && "keypad".equals(e.get("event_action"))));
    }

    @Test
    public void aTypedNumberPlaysThatChannelAfterTheWait() {
        logIn();
        open(new Intent());
        key(KeyEvent.KEYCODE_3);
        // The digit appears in the switcher at once, while the switch waits for the delay.
        assertEquals("3", player.get().channelSwitcher.getText().toString());
        // Moving the clock 2.5 seconds ends the wait after the typed number.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        TestServer.waitFor(() -> playing() != null && playing().startsWith(stream(3)));
    }

    @Test
    public void aPinProtectedChannelPlaysOnlyWithTheRightPin() {
        logIn();
        open(new Intent());
        key(KeyEvent.KEYCODE_DPAD_UP);
        // The key shows a PIN dialog, and nothing plays until the PIN is accepted.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(playing());

        ShadowDialog.getLatestDialog().findViewById(R.id.enter_btn).performClick();
        enterPin("0000");
        // A wrong PIN shows a toast and still plays nothing.
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertNull(playing());

        enterPin("1234");
        // Only the right PIN plays channel 2, the channel the dialog guarded.
        TestServer.waitFor(() -> stream(2).equals(playing()));
    }

    /** Types the PIN in the PIN screen the player opened, then returns to the player. */
    private void enterPin(String pin) {
        TestServer.waitFor(() -> PasswordActivity.class.getName().equals(nextStarted()));
        // The PIN screen is built separately because Robolectric does not launch the activity the
        // player started.
        PasswordActivity entry = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        ((EditText) entry.findViewById(R.id.password_input)).setText(pin);
        entry.findViewById(R.id.password_ok).performClick();
        assertTrue(entry.isFinishing());
        // Pausing and resuming mimics the return from the PIN screen, so the player acts on the
        // result.
        player.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTokenedChannelPlaysWithTheServersToken() {
        logIn();
        PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED, "3");
        // With the last channel stored as 3 and the continue flag set, the player opens channel 3
        // directly.
        open(new Intent().putExtra("should_continue_last_channel", true));
        // Channel 3's URL needs a token, which the player fetches from the server before it plays.
        assertTrue(server.middleware.requests().stream().anyMatch(r -> r.path.equals("/apiv2/channels/live_token/3")));
        // The URL is passed as the failure message, so a mismatch shows what actually played.
        assertTrue(playing(), playing().startsWith(stream(3) + "?token="));
    }

    @Test
    public void aChannelWithoutTheTokenFlagPlaysItsOwnUrl() {
        logIn();
        PrefsHelper.getInstance().setValue(BraradexCacheKey.ADULT_CHANNEL, false);
        // Only channel 1 loses its token value; channel 3 keeps it, as the next assertion shows.
        Global.getDatabaseManager().getDatabase().execSQL("UPDATE TVChannelObject SET token = ? WHERE channel_number = ?", new Object[]{"", 1});
        PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED, "3");
        open(new Intent().putExtra("should_continue_last_channel", true));
        assertTrue(playing(), playing().startsWith(stream(3) + "?token="));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // Down from channel 3 skips channel 2 with adult channels off, and channel 1 plays its
        // bare URL with no query.
        TestServer.waitFor(() -> stream(1).equals(playing()));
    }

    @Test
    public void anEncryptedChannelPlaysWithTheAuth() {
        logIn();
        // Setting channel 1's encryption flag to "1" makes the player append an auth parameter to
        // its URL.
        Global.getDatabaseManager().getDatabase().execSQL("UPDATE TVChannelObject SET encryption = ? WHERE channel_number = ?", new Object[]{"1", 1});
        open(new Intent());
        assertTrue(playing(), playing().startsWith(stream(1) + "?auth="));
    }

    @Test
    public void leavingThePlayerCountsOneAdAction() {
        logIn();
        open(new Intent());
        int actions = PrefsHelper.getInstance().getInt(BraradexCacheKey.ADMOB_ACTIONS, 0);
        // Leaving the player through pause and stop adds exactly one to the ad-action counter.
        player.pause().stop();
        assertEquals(actions + 1, PrefsHelper.getInstance().getInt(BraradexCacheKey.ADMOB_ACTIONS, 0));
    }

    @Test
    public void catchUpOpenedAgainKeepsOnePlayTimeLog() {
        logIn();
        PlayerActivity activity = open(new Intent());
        // The first press creates the play-time log timer; it is read from a static field before
        // the second press.
        activity.findViewById(R.id.play_pause_btn).performClick();
        Timer first = PlayerActivity.playTimeLogTimer;
        TestSteps.advance(1000);
        activity.findViewById(R.id.play_pause_btn).performClick();
        // Timer.schedule throws IllegalStateException on a cancelled timer, so this proves the
        // second press cancelled the first timer rather than leaving two running.
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1000));
        TestSteps.close(player);
    }

    @Test
    public void leavingWhileTheCatchUpGuideLoadsClosesThePlayer() {
        logIn();
        PlayerActivity activity = open(new Intent());
        activity.findViewById(R.id.play_pause_btn).performClick();
        TestSteps.close(player);
        // The test waits until the catch-up events request is recorded, then moves the clock 500
        // ms so its answer arrives after the player was closed.
        TestServer.waitFor(() -> !TestSteps.calls(server, "/apiv2/channels/catchup_events").isEmpty());
        TestSteps.advance(500);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backHidesTheOsdThenClosesThePlayer() {
        logIn();
        PlayerActivity activity = open(new Intent());
        // The first back press only hides the on-screen display; the second closes the player.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, activity.osd.getVisibility());
        assertFalse(activity.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }
}
