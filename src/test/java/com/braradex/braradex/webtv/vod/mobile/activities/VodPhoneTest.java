/*
 * Robolectric tests of the phone video catalogue, its details screen and its player, run against
 * the TestServer rule after a sign-in done in @Before. details() opens the catalogue list, clicks
 * the row with a given title and builds the VodDetailsActivity it starts, and playEpisode() taps
 * the play icon of one row of a series' episode list. The tests check the details' fields, the
 * tokened stream URL handed to ExoPlayerActivity, that rebinding rows during the token request
 * keeps the tapped episode, the message for an episode without a stream, and the thumbs-up round
 * trip.
 */
package com.braradex.braradex.webtv.vod.mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.TestServer;
import com.braradex.braradex.webtv.TestSteps;
import com.braradex.braradex.webtv.models.Card;
import com.braradex.braradex.webtv.vod.bigscreen.ui.main.PlaybackFragment;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import middleware.Request;

@RunWith(RobolectricTestRunner.class)
public class VodPhoneTest {

    @Rule
    public TestServer server = new TestServer();

    /** The catalogue, as the dashboard's Movies row opens it. */
    private Intent catalogue;

    @Before
    public void logIn() {
        catalogue = TestSteps.signIn("demo", "demo123", "Movies", VodCatalogActivity.class);
    }

    /** Opens the catalogue, chooses the row with this title and opens the details it starts. */
    private VodDetailsActivity details(String title) {
        // A new catalogue activity is built on each call.
        ListView list = Robolectric.buildActivity(VodCatalogActivity.class, catalogue).setup().get().findViewById(R.id.vod_list);
        // The test server's catalogue gives three rows.
        TestServer.waitFor(() -> list.getCount() == 3);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are compared by their item, which is the title string.
            if (title.equals(list.getItemAtPosition(i))) {
                // Clicks every row whose title matches, not only the first one.
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        // The details screen is built from the intent the row click started.
        return Robolectric.buildActivity(VodDetailsActivity.class, TestSteps.started(VodDetailsActivity.class)).setup().get();
    }

    /** Taps the play icon of the series' episode row n. */
    private static void playEpisode(VodDetailsActivity series, int n) {
        RecyclerView episodes = series.findViewById(R.id.episodes_list);
        // The series has three episodes; the adapter is set only after they arrive.
        TestServer.waitFor(() -> episodes.getAdapter() != null && episodes.getAdapter().getItemCount() == 3);
        // Scrolling makes the row's view holder exist even if it was off screen.
        episodes.scrollToPosition(n);
        TestServer.waitFor(() -> episodes.findViewHolderForAdapterPosition(n) != null);
        episodes.findViewHolderForAdapterPosition(n).itemView.findViewById(R.id.episode_play_icon).performClick();
    }

    private static String text(VodDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theDetailsShowTheCardsFields() {
        VodDetailsActivity film = details("The Long Road");
        assertEquals("The Long Road", text(film, R.id.movieTitle));
        assertEquals("Drama", text(film, R.id.movieGenere));
        assertEquals("95 min", text(film, R.id.movieRunTime));
        assertEquals("2019-05-10", text(film, R.id.movieReleaseDate));
        assertEquals("Two brothers drive across the country.", text(film, R.id.aboutMovie));
        assertEquals("Mira Kola", text(film, R.id.movieDirector));
        assertEquals("Ana Berisha, Luan Hoxha", text(film, R.id.movieCast));
        assertEquals("7.2", text(film, R.id.movieRate));
        assertEquals("4", text(film, R.id.movieThumbUp));
    }

    @Test
    public void playingAnEpisodeStartsThePlayerWithTheTokenedUrl() {
        playEpisode(details("Harbour Tales"), 1);
        Intent player = TestSteps.started(ExoPlayerActivity.class);
        assertEquals(ExoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player gets the card as JSON in the "movieJson" extra, with the stream URL already
        // carrying a token.
        String url = new Gson().fromJson(player.getStringExtra("movieJson"), Card.class).getVodStream().getUrl();
        // Episode row 1 is stream vod602, and the token arrives as a query parameter.
        assertTrue(url, url.startsWith(server.middleware.url() + "/streams/vod602.m3u8?token="));

        ExoPlayerActivity activity = Robolectric.buildActivity(ExoPlayerActivity.class, player).setup().get();
        PlaybackFragment fragment = (PlaybackFragment) activity.getSupportFragmentManager().findFragmentByTag(PlaybackFragment.TAG);
        // The player's fragment plays exactly the URL that was handed over.
        assertEquals(url, String.valueOf(((PlayerView) fragment.getView()).getMediaUri()));
    }

    @Test
    public void rowsBoundWhileTheTokenIsFetchedLeaveTheTappedEpisodeToPlay() {
        VodDetailsActivity series = details("Harbour Tales");
        playEpisode(series, 1);
        // The token request is sent, its answer not yet taken: the first row is bound again, as when scrolling.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && server.middleware.requests().stream().noneMatch(r -> r.path.equals("/apiv2/vod/token/602")); ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView episodes = series.findViewById(R.id.episodes_list);
        // Marks row 0 changed so it is bound again while the token request is still open.
        episodes.getAdapter().notifyItemChanged(0);
        // Measuring and laying out the list at its current size runs the pending rebind now.
        episodes.measure(View.MeasureSpec.makeMeasureSpec(episodes.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(episodes.getHeight(), View.MeasureSpec.EXACTLY));
        episodes.layout(episodes.getLeft(), episodes.getTop(), episodes.getRight(), episodes.getBottom());
        // The player still receives episode 602's tokened URL, not the rebound row's.
        String url = new Gson().fromJson(TestSteps.started(ExoPlayerActivity.class).getStringExtra("movieJson"), Card.class).getVodStream().getUrl();
        assertTrue(url, url.startsWith(server.middleware.url() + "/streams/vod602.m3u8?token="));
    }

    @Test
    public void anEpisodeWithoutAStreamShowsStreamMissingAndReportsIt() {
        // Row 2 is the episode that has no stream.
        playEpisode(details("Harbour Tales"), 2);
        // The login's progress dialog stays the latest until the player's own dialog shows.
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This video has no stream", shadowOf(dialog).getMessage().toString());
        // The error is also reported as an analytics action naming the message.
        TestServer.waitFor(() -> server.middleware.analytics().stream()
                .anyMatch(e -> "player generates This video has no stream".equals(e.get("event_action"))));
    }

    @Test
    public void thumbsUpReachesTheServerAndShowsTheNewCount() {
        VodDetailsActivity film = details("The Long Road");
        film.findViewById(R.id.movieThumbUp).performClick();
        // The count on screen changes from 4 to 5 once the server has answered.
        TestServer.waitFor(() -> text(film, R.id.movieThumbUp).equals("5"));
        boolean sent = false;
        for (Request r : server.middleware.requests()) {
            // OR-ing over every recorded request sets the flag if any one of them was the
            // thumbs-up for 501.
            sent |= r.path.equals("/apiv2/vod/reactions") && r.param("vod_id").equals("501") && r.param("reaction").equals("thumbup");
        }
        assertTrue(sent);
    }
}
