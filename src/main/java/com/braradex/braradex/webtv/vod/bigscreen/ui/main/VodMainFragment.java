/*
 * Builds a leanback browse screen. onCreate sets up the rows adapter and the click listener, takes
 * a view model scoped to this fragment and starts loadRows. loadRows adds one row per category as
 * soon as the category list arrives, then fills each row as that category's cards come in.
 * pendingRows counts these answers down so that the loading time is logged when the last one has
 * arrived. onCardClicked routes each card: a card without a stream gets an episode row, which
 * episodeRows remembers so a second click only selects it; a card with a stream goes to
 * PlaybackActivity as Gson JSON.
 */
package com.braradex.braradex.webtv.vod.bigscreen.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.lifecycle.ViewModelProviders;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.models.Card;
import com.braradex.braradex.webtv.models.IconHeaderItem;
import com.braradex.braradex.webtv.vod.bigscreen.ui.views.MovieCardPresenter;
import com.braradex.braradex.webtv.vod.components.BraradexViewModel;
import com.braradex.braradex.webtv.web.SendAnalyticsLogs;
import com.google.gson.Gson;

import java.util.Map;

/**
 * The box's VOD catalogue: one row per VOD category of the server, holding its cards. Choosing a
 * film or an episode plays it in PlaybackActivity (a stream that needs a token gets one first; one
 * without a stream url tells so); choosing a series adds a row with its episodes.
 */
public class VodMainFragment extends BrowseSupportFragment {

    /**
     * Category rows come first, in the server's order, and episode rows are appended after them as
     * series are opened.
     */
    private ArrayObjectAdapter rowsAdapter;
    private BraradexViewModel braradexViewModel;
    /** Categories whose cards have not arrived yet. */
    private int pendingRows;
    /** The episode rows shown, by series id. */
    private final SparseArray<ListRow> episodeRows = new SparseArray<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.vod_title));
        setHeadersState(HEADERS_ENABLED);
        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setAdapter(rowsAdapter);
        // Every clicked item is cast to Card. The rows here only receive items from the VOD card
        // calls.
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> onCardClicked((Card) item));
        braradexViewModel = ViewModelProviders.of(this).get(BraradexViewModel.class);
        loadRows();
    }

    /** Categories first, then each category's cards; the time until all have arrived is logged. */
    private void loadRows() {
        // Taken before the categories are requested, so the logged time covers both stages.
        long start = System.currentTimeMillis();
        braradexViewModel.getVodCategoriesObservable().observe(this, categories -> {
            // On a failed answer the server's extra_data is shown and no rows are added.
            if (!categories.isSuccessful() || categories.response_object == null) {
                Toast.makeText(getActivity(), categories.extra_data, Toast.LENGTH_LONG).show();
                return;
            }
            // With 3 categories, the time is logged after the third answer. With zero categories,
            // no answer ever decrements the count and nothing is logged.
            pendingRows = categories.response_object.size();
            for (Object category : categories.response_object) {
                // Gson parses an untyped JSON object into a Map and a JSON number into a Double,
                // which is why id is read through Number. For example, 7.0 becomes 7.
                Map<?, ?> fields = (Map<?, ?>) category;
                int id = ((Number) fields.get("id")).intValue();
                ArrayObjectAdapter cards = new ArrayObjectAdapter(new MovieCardPresenter());
                // The row is added while still empty, so rows keep the category order whichever
                // card list answers first. The header carries the category id.
                rowsAdapter.add(new ListRow(new IconHeaderItem(id, String.valueOf(fields.get("name"))), cards));
                braradexViewModel.getVodListByCategoryObservable(id).observe(this, list -> {
                    if (list.isSuccessful() && list.response_object != null) {
                        // The row is still empty here, so inserting at index 0 keeps the server's
                        // order of cards.
                        cards.addAll(0, list.response_object);
                    }
                    // Failed answers count down too, so one failing category does not stop the
                    // time from being logged.
                    if (--pendingRows == 0) {
                        SendAnalyticsLogs.logVodLoadingTime(start, System.currentTimeMillis());
                    }
                });
            }
        });
    }

    private void onCardClicked(Card card) {
        // A card with no vod stream is taken to be a series.
        if (card.getVodStream() == null) {
            showEpisodes(card);
        } else if (TextUtils.isEmpty(card.getVodStream().getUrl())) {
            Toast.makeText(getActivity(), R.string.stream_missing, Toast.LENGTH_LONG).show();
        } else if (card.getVodStream().isToken()) {
            // The token is fetched on every play. On a failure its extra_data is shown and nothing
            // plays.
            braradexViewModel.setMovieTokenUrlObservable(card.getVodStream().getTokenUrl()).observe(this, response -> {
                if (!response.isSuccessful()) {
                    Toast.makeText(getActivity(), response.extra_data, Toast.LENGTH_LONG).show();
                    return;
                }
                // The row keeps its card; the copy played gets the token.
                Gson gson = new Gson();
                // A round trip through JSON gives a deep copy, so setUrl changes only the copy's
                // stream. For example, a url ending in movie.m3u8 with extra_data "?t=abc " plays
                // movie.m3u8?t=abc.
                Card tokened = gson.fromJson(gson.toJson(card), Card.class);
                tokened.getVodStream().setUrl(card.getVodStream().getUrl().concat(response.getExtra_data().trim()));
                play(tokened);
            });
        } else {
            play(card);
        }
    }

    private void play(Card card) {
        // Only the URL extra is set here. PlaybackFragment.MOVIE_URL is not sent from this screen.
        startActivity(new Intent(getActivity(), PlaybackActivity.class)
                .putExtra(PlaybackFragment.URL, new Gson().toJson(card)));
    }

    private void showEpisodes(Card series) {
        // Keyed by series id, so a second click on the same series selects its row instead of
        // asking the server again.
        ListRow shown = episodeRows.get(series.getId());
        if (shown != null) {
            setSelectedPosition(rowsAdapter.indexOf(shown));
            return;
        }
        // Season 0 asks for the episodes of every season.
        braradexViewModel.getVodEpisodesObservable(series.getId(), 0).observe(this, episodes -> {
            if (!episodes.isSuccessful() || episodes.response_object == null) {
                Toast.makeText(getActivity(), episodes.extra_data, Toast.LENGTH_LONG).show();
                return;
            }
            ArrayObjectAdapter cards = new ArrayObjectAdapter(new MovieCardPresenter());
            cards.addAll(0, episodes.response_object);
            ListRow row = new ListRow(new IconHeaderItem(series.getId(), series.getTitle()), cards);
            // Remembered before the row is added, so later clicks find it.
            episodeRows.put(series.getId(), row);
            rowsAdapter.add(row);
            // The new row is the last one, at index size - 1, and becomes the selected row.
            setSelectedPosition(rowsAdapter.size() - 1);
        });
    }
}
