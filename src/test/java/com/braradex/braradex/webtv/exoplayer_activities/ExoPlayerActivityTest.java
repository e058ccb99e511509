/*
 * Checks channel choice and catch-up in the ExoPlayer live player on a television build. Each test
 * starts from a signed-in player built in open and closed in close. The played URL is read back
 * through TestSteps.playing and compared with the server's stream paths. It must be channel 1 at
 * start or when the stored last channel is unknown, channel 2 after D-pad up or with an empty
 * token, and a catch-up path followed by live again.
 */
package com.braradex.braradex.webtv.exoplayer_activities;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.TestServer;
import com.braradex.braradex.webtv.TestSteps;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.braradex.braradex.webtv.global.Global;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.ZoneId;

/** Issue 10: the ExoPlayer live player on a box. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class ExoPlayerActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * Replaced by aLastViewedChannelNoLongerInTheListOpensOnTheFirstChannel, so close always shuts
     * the player currently in use.
     */
    private ActivityController<ExoPlayerActivity> player;

    @Before
    public void open() {
        TestSteps.signIn();
        player = Robolectric.buildActivity(ExoPlayerActivity.class).setup();
    }

    @After
    public void close() {
        TestSteps.close(player);
    }

    @Test
    public void opensOnTheFirstChannelAndPlaysIt() {
        assertEquals(server.middleware.url() + "/streams/1.m3u8", TestSteps.playing(player.get()));
    }

    @Test
    public void dpadUpPlaysTheNextChannel() {
        // D-pad up moves from channel 1, where the player opens, to channel 2.
        player.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(server.middleware.url() + "/streams/2.m3u8", TestSteps.playing(player.get()));
    }

    @Test
    public void aLastViewedChannelNoLongerInTheListOpensOnTheFirstChannel() {
        // The player from open is closed first, because the stored last channel only matters to a
        // player built after it is set.
        TestSteps.close(player);
        // 99 is not among the server's channels, so the player must fall back to the first
        // channel.
        PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED, "99");
        player = Robolectric.buildActivity(ExoPlayerActivity.class).setup();
        assertEquals(server.middleware.url() + "/streams/1.m3u8", TestSteps.playing(player.get()));
    }

    @Test
    public void aChannelWithAnEmptyTokenFieldPlaysItsStream() {
        ContentValues token = new ContentValues();
        token.put("token", "");
        // Blanks channel 2's token column in the database; the empty string must behave like no
        // token and give the plain URL.
        Global.getDatabaseManager().getDatabase().update(TVChannelObject.class.getSimpleName(), token, "channel_number = ?", new String[]{"2"});
        player.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(server.middleware.url() + "/streams/2.m3u8", TestSteps.playing(player.get()));
    }

    @Test
    public void aCatchUpChoicePlaysTheCatchUpUrlAndGoToLiveTheLiveUrlAgain() {
        // Play/pause brings up the catch-up panel; its programme rows arrive after a delay, hence
        // the advance and the wait.
        player.get().findViewById(R.id.play_pause_btn).performClick();
        RelativeLayout programmes = player.get().catch_up_osd.findViewById(R.id.linearLayout);
        TestSteps.advance(300);
        TestServer.waitFor(() -> programmes.getChildCount() > 0);

        programmes.getChildAt(0).performClick();
        TestSteps.advance(2500);
        // The first row starts at local midnight, so the catch-up URL ends in today's start of day
        // in epoch seconds before ".m3u8".
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        TestServer.waitFor(() -> (server.middleware.url() + "/streams/catchup/1/" + midnight + ".m3u8").equals(TestSteps.playing(player.get())));

        // goToLive must switch back to channel 1's plain live URL.
        player.get().catch_up_osd.goToLive.performClick();
        TestServer.waitFor(() -> (server.middleware.url() + "/streams/1.m3u8").equals(TestSteps.playing(player.get())));
    }
}
