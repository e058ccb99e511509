/*
 * Opens the EPG from a live player, makes a choice there, and checks what the player does with it
 * once restarted. pickChannelTwoOnNow runs the same steps on the box EpgBigScreen and the phone
 * EpgMobileGridActivity, and the catch-up test uses PlayerActivity with a past programme. open
 * checks the intent the player sent and builds the EPG over the stopped player. zone holds the
 * default time zone so a test that moves the clock can have it restored.
 */
package com.braradex.braradex.webtv.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.braradex.braradex.webtv.EpgMobile.EpgMobileGridActivity;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.TestServer;
import com.braradex.braradex.webtv.TestSteps;
import com.braradex.braradex.webtv.activities.PlayerActivity;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.exoplayer_activities.ExoPlayerActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.TimeZone;

/** Issue 8: the EPG the live players open, and what they do with the choice on return. */
@RunWith(RobolectricTestRunner.class)
public class EpgBigScreenTest {

    @Rule
    public TestServer server = new TestServer();

    private TimeZone zone = TimeZone.getDefault();

    @After
    public void zoneBack() {
        // Runs after every test, so a changed default zone never leaks into the next one.
        TimeZone.setDefault(zone);
    }

    @Test
    @Config(qualifiers = "television")
    public void aChannelPickedInTheEpgPlaysOnReturnOnABox() {
        pickChannelTwoOnNow(EpgBigScreen.class);
    }

    @Test
    public void aChannelPickedInTheEpgPlaysOnReturnOnAPhone() {
        pickChannelTwoOnNow(EpgMobileGridActivity.class);
    }

    private void pickChannelTwoOnNow(Class<? extends Activity> epg) {
        TestSteps.signIn();
        ActivityController<ExoPlayerActivity> player = Robolectric.buildActivity(ExoPlayerActivity.class).setup();
        // The EPG button only records a started intent; open then builds the screen from it.
        player.get().findViewById(R.id.epg_btn).performClick();
        ActivityController<? extends Activity> screen = open(epg, player);

        ListView channels = screen.get().findViewById(R.id.epg_channels);
        // Position 1 is the second channel; the wait below makes sure its programme list, whose
        // first row ends with "Midnight Thriller", has replaced the first channel's.
        channels.performItemClick(null, 1, 1);
        ListView programmes = screen.get().findViewById(R.id.epg_programmes);
        TestServer.waitFor(() -> programmes.getAdapter() != null && programmes.getAdapter().getItem(0).toString().endsWith("Midnight Thriller"));
        // rowOnNow finds the programme airing now, so the choice is a live channel rather than
        // catch-up.
        programmes.performItemClick(null, TestSteps.rowOnNow(programmes), 0);
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();

        player.restart().resume();
        // Compared whole: channel 2's live URL carries no token query, unlike channel 3's in the
        // channel-menu test.
        assertEquals(server.middleware.url() + "/streams/2.m3u8", TestSteps.playing(player.get()));
        TestSteps.close(player);
    }

    @Test
    @Config(qualifiers = "television")
    public void aPastProgrammePickedInTheEpgOpensCatchUpAtItsStart() {
        // Moves the clock to the afternoon so that 09:00 - 13:00 is already over; the returned
        // zone is what zoneBack sets as the default afterwards.
        zone = TestSteps.afternoon();
        TestSteps.signIn();
        // the player's inactivity prompt would otherwise come at once
        PrefsHelper.getInstance().setValue(BraradexCacheKey.ACTIVITY_TIMEOUT, 3600);
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class).setup();
        player.get().findViewById(R.id.epg_btn).performClick();
        ActivityController<? extends Activity> screen = open(EpgBigScreen.class, player);

        ListView programmes = screen.get().findViewById(R.id.epg_programmes);
        // Channel 1 has six programmes today; the third, at position 2, is the past 09:00 - 13:00
        // slot.
        TestServer.waitFor(() -> programmes.getAdapter() != null && programmes.getAdapter().getCount() == 6);
        assertEquals("09:00 - 13:00  World Report", programmes.getAdapter().getItem(2));
        programmes.performItemClick(null, 2, 2);
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();

        player.restart().resume();
        // Advancing 2500 ms covers any delay before the player sends its catch-up request.
        TestSteps.advance(2500);
        // Expected timestart is 09:00 today in the default zone as epoch seconds, written as a
        // decimal string to match the request parameter.
        String nine = "" + LocalDate.now().atTime(LocalTime.of(9, 0)).atZone(ZoneId.systemDefault()).toEpochSecond();
        TestServer.waitFor(() -> TestSteps.calls(server, "/apiv2/channels/catchup_stream").stream()
                .anyMatch(r -> r.param("channelNumber").equals("1") && r.param("timestart").equals(nine)));
        TestSteps.close(player);
    }

    /** The EPG screen the player started, brought up over the paused player. */
    private static ActivityController<? extends Activity> open(Class<? extends Activity> epg, ActivityController<? extends Activity> player) {
        Intent intent = TestSteps.started();
        assertEquals(epg.getName(), intent.getComponent().getClassName());
        // The player opens on channel 1 and must pass it on; 0 would mean the extra is missing.
        assertEquals(1, intent.getIntExtra("CURRENT_CHANNEL_NUMBER", 0));
        // The player is paused and stopped before the EPG is built; callers restart it only after
        // destroying the EPG.
        player.pause().stop();
        return Robolectric.buildActivity(epg, intent).setup();
    }
}
