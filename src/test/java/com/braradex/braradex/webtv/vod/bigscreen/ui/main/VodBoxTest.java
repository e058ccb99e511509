/*
 * Robolectric tests of the big-screen video catalogue and player on a television layout, run
 * against the TestServer rule after a sign-in done in @Before. find() searches the view tree for a
 * text, and play() opens the catalogue, clicks the card with a given title and builds the
 * PlaybackActivity it starts, optionally after changing the intent. The tests check the
 * catalogue's contents, the stream and subtitles the player uses, a stream URL that overrides the
 * card's, a subtitle without a URL, and the stop-and-resume round trip through preferences and the
 * server.
 */
package com.braradex.braradex.webtv.vod.bigscreen.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.PlaybackControlsRow;

import com.braradex.braradex.webtv.TestServer;
import com.braradex.braradex.webtv.TestSteps;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.vod.bigscreen.ui.views.MovieCardView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import middleware.Request;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class VodBoxTest {

    @Rule
    public TestServer server = new TestServer();

    /** The catalogue, as the dashboard's Movies row opens it. */
    private Intent catalogue;

    @Before
    public void logIn() {
        // signIn returns the intent the dashboard's Movies row starts, with the session already in
        // place.
        catalogue = TestSteps.signIn("demo", "demo123", "Movies", VodMainActivity.class);
    }

    /** The catalogue's view showing this text (a card title or a row header), or null. */
    private static View find(View v, String text) {
        // Checks the view itself first, so the first match in depth-first order is returned.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // Only view groups have children; for any other view the loop never runs and the search
        // falls through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the catalogue, chooses the card with this title and opens the player it starts. */
    private PlaybackActivity play(String title) {
        return play(title, started -> { });
    }

    /** The same, with the intent the card starts changed first. */
    private PlaybackActivity play(String title, Consumer<Intent> change) {
        // A new catalogue activity is built on each call, so calling play twice runs the
        // catalogue's loading twice.
        View decor = Robolectric.buildActivity(VodMainActivity.class, catalogue).setup().get().getWindow().getDecorView();
        TestServer.waitFor(() -> find(decor, title) != null);
        View card = find(decor, title);
        // The title is a TextView inside the card, so the loop climbs parents until it reaches the
        // clickable MovieCardView.
        while (!(card instanceof MovieCardView)) {
            card = (View) card.getParent();
        }
        card.performClick();
        // The card's click starts the player through the application, whose next started intent is
        // taken here.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), started.getComponent().getClassName());
        // The change is applied before the player is built, so the fragment reads the altered
        // extras.
        change.accept(started);
        return Robolectric.buildActivity(PlaybackActivity.class, started).setup().get();
    }

    private static PlaybackFragment fragment(PlaybackActivity activity) {
        return (PlaybackFragment) activity.getSupportFragmentManager().findFragmentByTag(PlaybackFragment.TAG);
    }

    @Test
    public void theCatalogueShowsTheServersCategoriesAndCards() {
        View decor = Robolectric.buildActivity(VodMainActivity.class, catalogue).setup().get().getWindow().getDecorView();
        // each category's cards come with their own request
        for (String shown : new String[]{"Movies", "Series", "The Long Road", "Night Shift", "Harbour Tales"}) {
            // Each category's cards arrive with their own request, so each title is awaited
            // separately.
            TestServer.waitFor(() -> find(decor, shown) != null);
        }
        TestServer.waitFor(() -> server.middleware.analytics().stream().anyMatch(e -> "vod list".equals(e.get("event_label"))));
    }

    @Test
    public void choosingACardPlaysItsStreamWithItsSubtitlesAndReportsTheStart() {
        PlaybackActivity player = play("The Long Road");
        PlayerView view = (PlayerView) fragment(player).getView();
        // Without any change, the player's media comes from the card's own stream.
        assertEquals(server.middleware.url() + "/streams/vod501.m3u8", String.valueOf(view.getMediaUri()));
        // The first secondary action is the closed-captions button, which appears because the card
        // has subtitles.
        assertTrue(fragment(player).getmPlayerGlue().getControlsRow().getSecondaryActionsAdapter()
                .get(0) instanceof PlaybackControlsRow.ClosedCaptioningAction);
        // The start event must name the movie 501, the vod category and the signed-in user.
        TestServer.waitFor(() -> {
            for (Map<String, String> e : server.middleware.analytics()) {
                if ("movie start".equals(e.get("event_action")) && "501".equals(e.get("content_id"))
                        && "vod".equals(e.get("event_category")) && "demo".equals(e.get("caller"))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aMovieUrlInTheIntentPlaysInPlaceOfTheCardsStream() {
        String other = server.middleware.url() + "/streams/vod502.m3u8";
        // MOVIE_URL in the intent takes the place of the card's stream.
        PlaybackActivity player = play("The Long Road", started -> started.putExtra(PlaybackFragment.MOVIE_URL, other));
        assertEquals(other, String.valueOf(((PlayerView) fragment(player).getView()).getMediaUri()));
    }

    @Test
    public void aSubtitleWithoutUrlIsNotLoaded() {
        PlaybackActivity player = play("The Long Road", started -> {
            JsonObject card = new Gson().fromJson(started.getStringExtra(PlaybackFragment.URL), JsonObject.class);
            // Replaces the card's subtitles with a single entry whose url is empty.
            card.add("vod_subtitles", new Gson().fromJson("[{\"title\": \"English\", \"url\": \"\"}]", JsonArray.class));
            started.putExtra(PlaybackFragment.URL, card.toString());
        });
        fragment(player).onClosedCaptionsClicked();
        View tracks = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertNotNull(find(tracks, "Auto"));
        // The track dialog still offers "Auto" but leaves out the subtitle that has no URL.
        assertNull(find(tracks, "English"));
    }

    @Test
    public void stoppingSendsAndStoresThePositionAndTheNextPlayOffersToResumeThere() {
        PlaybackActivity player = play("The Long Road");
        // Lets playback run for two seconds so the position to be saved is at least 2000 ms.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Back asks for confirmation instead of leaving at once.
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog stop = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Stop the movie?", shadowOf(stop).getMessage().toString());
        stop.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(player.isFinishing());
        int stored = PrefsHelper.getInstance().getInt(BraradexCacheKey.VOD_POSITION, -1);
        // Positions are in milliseconds, so two seconds of play store at least 2000.
        assertTrue("stored " + stored, stored >= 2000);
        TestServer.waitFor(() -> !TestSteps.calls(server, "/apiv2/vod/resume_movie").isEmpty());
        Request sent = TestSteps.calls(server, "/apiv2/vod/resume_movie").get(0);
        assertEquals(200, sent.status);
        assertEquals("501", sent.param("vod_id"));
        // The position sent to the server is the same value that was stored locally.
        assertEquals(stored, Integer.parseInt(sent.param("resume_position")));

        // Opening the same movie again finds the stored position and asks whether to resume.
        PlaybackActivity again = play("The Long Road");
        AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Resume where you stopped?", shadowOf(resume).getMessage().toString());
        resume.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After agreeing, playback starts at or after the stored position.
        assertTrue(fragment(again).getmPlayer().getCurrentPosition() >= stored);
    }
}
