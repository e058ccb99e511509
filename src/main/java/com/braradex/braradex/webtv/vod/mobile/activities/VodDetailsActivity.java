/*
 * Fills a details screen from the card passed in and wires two server calls onto it. onCreate
 * binds the views first, then reads the card and writes every field from it, so the intent extra
 * must be present before anything shows; the season pager is set up only for series. Each season
 * page, when the pager creates it, asks for that season's episodes and hands them to
 * EpisodesAdapter. A thumb tap sends the reaction, and showReaction, also used for the card's
 * initial reaction, writes the counts and selection; onDestroy releases the bindings.
 */
package com.braradex.braradex.webtv.vod.mobile.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.models.Card;
import com.braradex.braradex.webtv.models.Genre;
import com.braradex.braradex.webtv.models.MovieReaction;
import com.braradex.braradex.webtv.models.TvShowSeasons;
import com.braradex.braradex.webtv.util.Constants;
import com.braradex.braradex.webtv.vod.components.BraradexViewModel;
import com.braradex.braradex.webtv.vod.mobile.adapters.EpisodesAdapter;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A film's or a series' details on a phone, for the Card sent (as a Parcelable) under
 * Constants.ApplicationIds.INTENT_KEY_VOD_CARD. A series gets one tab per season listing its
 * episodes (EpisodesAdapter plays them). Thumbs up and down send the viewer's reaction and show the
 * new counts. The views are bound by VodDetailsActivity_ViewBinding through ButterKnife.
 */
public class VodDetailsActivity extends AppCompatActivity {

    /**
     * Filled by ButterKnife.bind in onCreate and null until then.
     */
    TextView aboutMovie;
    TextView movieTitle;
    TextView movieGenere;
    TextView movieRunTime;
    TextView movieReleaseDate;
    TabLayout tabLayout;
    ViewPager mViewPager;
    Toolbar toolbar;
    ImageView poster;
    TextView movieThumbUp;
    TextView movieThumbDown;
    TextView movieDirector;
    TextView movieCast;
    TextView movieRate;

    private Unbinder unbinder;
    private BraradexViewModel braradexViewModel;
    private Card card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_details);
        // Must follow setContentView, since the binding looks the views up in the inflated layout,
        // and must come before any view field is used below.
        unbinder = ButterKnife.bind(this);
        braradexViewModel = ViewModelProviders.of(this).get(BraradexViewModel.class);

        // Every line after this dereferences card, so the intent must carry it under this key.
        card = getIntent().getParcelableExtra(Constants.ApplicationIds.INTENT_KEY_VOD_CARD);
        toolbar.setTitle(card.getTitle());
        setSupportActionBar(toolbar);

        Glide.with(this).load(card.getBackdropPath()).into(poster);
        movieTitle.setText(card.getTitle());
        List<String> genres = new ArrayList<>();
        // A null genre list gives an empty string; otherwise the names are joined, e.g. Drama and
        // Comedy give "Drama, Comedy".
        if (card.getGenreIds() != null) {
            for (Genre genre : card.getGenreIds()) {
                genres.add(genre.getName());
            }
        }
        movieGenere.setText(TextUtils.join(", ", genres));
        movieRunTime.setText(getString(R.string.vod_runtime, card.getRunTimeOfMovie()));
        movieReleaseDate.setText(card.isTvShow() ? card.getFirstAirDate() : card.getReleaseDate());
        aboutMovie.setText(card.getLong_description());
        movieDirector.setText(card.getDirector());
        movieCast.setText(card.getCast());
        // One decimal in the device locale: 7.46 shows as "7.5", or "7,5" where the locale uses a
        // decimal comma.
        movieRate.setText(String.format(Locale.getDefault(), "%.1f", card.getVoteAverage()));
        showReaction(card.getMovieReaction());

        // Season tabs appear only for a series with a season list; an empty list gives a pager
        // with no pages, while every other case hides both views.
        if (card.isTvShow() && card.getTvShowSeasons() != null) {
            mViewPager.setAdapter(new SeasonsPagerAdapter(card.getTvShowSeasons()));
            tabLayout.setupWithViewPager(mViewPager);
        } else {
            tabLayout.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);
        }
    }

    /** Thumbs up or down: the server keeps the reaction (the same again undoes it) and answers the counts. */
    void onClick(View v) {
        // Any view other than movieThumbUp counts as thumbs down.
        String reaction = v.getId() == R.id.movieThumbUp ? Constants.ActionNames.THUMB_UP : Constants.ActionNames.THUMB_DOWN;
        braradexViewModel.setVodReactionObservable(card.getId(), reaction).observe(this, response -> {
            // Only the first MovieReaction of a successful, non-empty answer is shown; any other
            // answer shows extra_data as a toast and keeps the old counts.
            if (response.isSuccessful() && response.response_object != null && !response.response_object.isEmpty()) {
                showReaction(response.response_object.get(0));
            } else {
                Toast.makeText(this, response.extra_data, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showReaction(MovieReaction reaction) {
        if (reaction == null) {
            return;
        }
        movieThumbUp.setText(String.valueOf(reaction.getThumbsUp()));
        movieThumbDown.setText(String.valueOf(reaction.getThumbsDown()));
        // At most one thumb is selected; a user reaction matching neither constant clears both.
        movieThumbUp.setSelected(Constants.ActionNames.THUMB_UP.equals(reaction.getUserReaction()));
        movieThumbDown.setSelected(Constants.ActionNames.THUMB_DOWN.equals(reaction.getUserReaction()));
    }

    @Override
    protected void onDestroy() {
        // Unbinding nulls the bound view fields, so nothing may touch them after this.
        unbinder.unbind();
        super.onDestroy();
    }

    /** One page per season: the list of its episodes. */
    private class SeasonsPagerAdapter extends PagerAdapter {

        private final List<TvShowSeasons> seasons;

        SeasonsPagerAdapter(List<TvShowSeasons> seasons) {
            this.seasons = seasons;
        }

        @Override
        public int getCount() {
            return seasons.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return seasons.get(position).getName();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the key and the view are the same
            // object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a fresh list built in code; all pages share the id episodes_list.
            RecyclerView episodes = new RecyclerView(VodDetailsActivity.this);
            episodes.setId(R.id.episodes_list);
            episodes.setLayoutManager(new LinearLayoutManager(VodDetailsActivity.this));
            container.addView(episodes);
            // A new request is made each time the pager creates this page, for the show's id and
            // this season's number; the observer follows the activity's lifecycle, not the page's.
            braradexViewModel.getVodEpisodesObservable(card.getId(), seasons.get(position).getSeasonNumber())
                    .observe(VodDetailsActivity.this, response -> {
                        if (response.isSuccessful() && response.response_object != null) {
                            episodes.setAdapter(new EpisodesAdapter(response.response_object, VodDetailsActivity.this));
                        } else {
                            Toast.makeText(VodDetailsActivity.this, response.extra_data, Toast.LENGTH_LONG).show();
                        }
                    });
            return episodes;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the RecyclerView returned by instantiateItem, so it can be removed as a
            // View.
            container.removeView((View) object);
        }
    }
}
