// The phone's VOD catalogue; the dashboard starts it by class: com.braradex.braradex.webtv.vod.mobile.activities.VodCatalogActivity
package com.braradex.braradex.webtv.vod.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.models.Card;
import com.braradex.braradex.webtv.util.Constants;
import com.braradex.braradex.webtv.vod.components.BraradexViewModel;
import com.braradex.braradex.webtv.web.SendAnalyticsLogs;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's VOD catalogue: the server's VOD list by title. Choosing one opens its details in
 * VodDetailsActivity.
 */
public class VodCatalogActivity extends AppCompatActivity {

    /**
     * Cards in the order they arrived, kept index-for-index with the adapter's titles so that a
     * clicked position maps to its card.
     */
    private final List<Card> cards = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_catalog);
        setTitle(R.string.vod_title);

        ListView list = findViewById(R.id.vod_list);
        ArrayAdapter<String> titles = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(titles);
        // The position from the list indexes cards directly; this holds because titles and cards
        // are only appended together in the observer below. VodDetailsActivity reads the card back
        // with getParcelableExtra.
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, VodDetailsActivity.class)
                .putExtra(Constants.ApplicationIds.INTENT_KEY_VOD_CARD, cards.get(position))));

        // Taken before the request starts, so the logged loading time covers the whole wait for
        // the list.
        long start = System.currentTimeMillis();
        ViewModelProviders.of(this).get(BraradexViewModel.class).getVodListObservable().observe(this, response -> {
            // On failure or a null body the server's extra_data is shown and nothing is added, so
            // the list stays blank and no timing is logged.
            if (!response.isSuccessful() || response.response_object == null) {
                Toast.makeText(this, response.extra_data, Toast.LENGTH_LONG).show();
                return;
            }
            SendAnalyticsLogs.logVodLoadingTime(start, System.currentTimeMillis());
            // Cards go in before their titles, so by the time a row is shown its card is already
            // at the same index.
            cards.addAll(response.response_object);
            for (Card card : response.response_object) {
                titles.add(card.getTitle());
            }
        });
    }
}
