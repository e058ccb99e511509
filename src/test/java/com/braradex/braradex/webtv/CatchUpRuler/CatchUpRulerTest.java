/*
 * Robolectric tests of the player's catch-up ruler against the in-process middleware. Before each
 * test the device signs in, a PlayerActivity is set up, play/pause opens the ruler once the OSD
 * shows, and the test waits for the ruler's programme buttons. The tests check the request for
 * today's programmes and its titles, a day button, playing a programme from midnight and going
 * back to live, midnight in the device's own zone, and the ruler's clock arithmetic. After each
 * test the player is closed and the ruler is taken off the event bus.
 */
package com.braradex.braradex.webtv.CatchUpRuler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.TestServer;
import com.braradex.braradex.webtv.TestSteps;
import com.braradex.braradex.webtv.activities.PlayerActivity;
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
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import middleware.Request;

/** Issue 9: the catch-up ruler in the box's player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class CatchUpRulerTest {

    /**
     * Middleware path that returns a channel's programmes for one day; TestSteps.calls filters the
     * recorded answered requests by it.
     */
    private static final String EVENTS = "/apiv2/channels/catchup_events";

    @Rule
    public TestServer server = new TestServer();

    private ActivityController<PlayerActivity> player;
    private CatchUpRuler ruler;
    private RelativeLayout programmes;

    @Before
    public void openTheRuler() {
        TestSteps.signIn();
        // the player's inactivity prompt would otherwise come at once
        PrefsHelper.getInstance().setValue(BraradexCacheKey.ACTIVITY_TIMEOUT, 3600);
        player = Robolectric.buildActivity(PlayerActivity.class).setup();
        ruler = player.get().findViewById(R.id.catch_up_osd);
        programmes = ruler.findViewById(R.id.linearLayout);
        // the channel's start shows the OSD, which closes a ruler opened before it
        TestServer.waitFor(() -> player.get().findViewById(R.id.default_player_osd).getVisibility() == View.VISIBLE);
        // Play/pause on the visible OSD opens the ruler; 300 ms of looper time runs its pending
        // work before the list is awaited.
        player.get().findViewById(R.id.play_pause_btn).performClick();
        TestSteps.advance(300);
        TestServer.waitFor(() -> programmes.getChildCount() > 0);
    }

    @After
    public void close() {
        TestSteps.close(player);
    }

    @Test
    public void openingTheRulerShowsTodaysProgrammesOfTheChannel() {
        // The oldest answered events call is the one made on opening: channel 1, day 0 (today).
        Request request = TestSteps.calls(server, EVENTS).get(0);
        assertEquals("1", request.param("channelNumber"));
        assertEquals("0", request.param("day"));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < programmes.getChildCount(); i++) {
            titles.add(((Button) programmes.getChildAt(i)).getText().toString());
        }
        // Button order is compared, so the titles must match the middleware's schedule for the day
        // in this order.
        assertEquals(Arrays.asList("Night News", "Morning Show", "World Report", "Afternoon Desk", "Evening News", "Late Debate"), titles);
    }

    @Test
    public void aDayButtonLoadsThatDay() {
        // The clock label reads HH:mm only once the ruler is set up, so the day button is pressed
        // after that.
        TestServer.waitFor(() -> ruler.timeLabel.getText().toString().matches("\\d\\d:\\d\\d"));
        ruler.day2.performClick();
        TestSteps.advance(200);
        // The second day button asks for day "-2", two days back; waitFor fails the test after 10
        // s without such a call.
        TestServer.waitFor(() -> TestSteps.calls(server, EVENTS).stream().anyMatch(r -> r.param("day").equals("-2")));
    }

    @Test
    public void aProgrammePlaysFromItsStartAndGoToLiveReturnsToTheLiveStream() {
        // The first button, "Night News", is expected to start at the device's local midnight,
        // given as epoch seconds in timestart.
        programmes.getChildAt(0).performClick();
        TestSteps.advance(2500);
        String midnight = "" + LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        TestServer.waitFor(() -> TestSteps.calls(server, "/apiv2/channels/catchup_stream").stream().anyMatch(r -> r.param("timestart").equals(midnight)));
        // The catch-up stream URL has the form /streams/catchup/<channel>/<start>.m3u8; go-to-live
        // must switch the video back to /streams/1.m3u8.
        TestServer.waitFor(() -> (server.middleware.url() + "/streams/catchup/1/" + midnight + ".m3u8").equals(playing()));

        ruler.goToLive.performClick();
        TestServer.waitFor(() -> (server.middleware.url() + "/streams/1.m3u8").equals(playing()));
    }

    @Test
    public void aProgrammePlaysFromTheDevicesMidnightWhereTheUtcDateIsAnother() {
        TimeZone before = TimeZone.getDefault();
        // At 13:00 UTC the zone becomes +14 (local 03:00 next day); at 05:00 UTC it becomes -12
        // (local 17:00 the day before), so the local date always differs from the UTC date.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(ZonedDateTime.now(ZoneOffset.UTC).getHour() >= 12 ? 14 : -12)));
        try {
            programmes.getChildAt(0).performClick();
            TestSteps.advance(2500);
            // Computed after the zone change, so this is midnight in the device's zone, not in
            // UTC.
            String midnight = "" + LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
            TestServer.waitFor(() -> TestSteps.calls(server, "/apiv2/channels/catchup_stream").stream().anyMatch(r -> r.param("timestart").equals(midnight)));
        } finally {
            // Restored in finally so that later tests run in the usual zone even if this one
            // fails.
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void updatetvAfterNinetyMinutesFromTenTwentyShowsElevenFifty() {
        // The clock starts at 10:20 and startTime is moved 90 minutes into the past on the
        // nanoTime clock, so updatetv should add 90 minutes: 10:20 + 1:30 = 11:50.
        ruler.markerHour = 10;
        ruler.minutes = 20;
        ruler.startTime = System.nanoTime() - TimeUnit.MINUTES.toNanos(90);
        ruler.updatetv();
        assertEquals("11:50", ruler.timeLabel.getText().toString());
    }

    /** What the player's video view plays. */
    private String playing() {
        // Null when the window holds no VideoView.
        VideoView video = find(player.get().getWindow().getDecorView());
        return video == null ? null : shadowOf(video).getVideoURIString();
    }

    /**
     * Depth-first search that returns the first VideoView, visiting children in index order.
     */
    private static VideoView find(View view) {
        if (view instanceof VideoView) {
            return (VideoView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                VideoView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
