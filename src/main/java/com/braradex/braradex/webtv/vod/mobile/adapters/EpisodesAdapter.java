/*
 * Shows episode cards in a RecyclerView and starts playback when an episode's play icon or image
 * is tapped. A tap goes from onBindViewHolder to getEpisodeDetail, which loads the episode through
 * the shared view model. From there it goes either to setTokenUrl, which adds a token to the
 * stream URL before calling playVideo, or straight to playVideo. playVideo either shows a
 * missing-stream dialog or starts ExoPlayerActivity with the card as JSON. The context passed in
 * must be a FragmentActivity that is also a LifecycleOwner, because it is cast to both.
 */
package com.braradex.braradex.webtv.vod.mobile.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.models.Card;
import com.braradex.braradex.webtv.vod.components.BraradexViewModel;
import com.braradex.braradex.webtv.vod.mobile.activities.ExoPlayerActivity;
import com.braradex.braradex.webtv.web.SendAnalyticsLogs;

import java.util.List;
import java.util.Objects;

public class EpisodesAdapter extends RecyclerView.Adapter<EpisodesAdapter.ViewHolder> {

    /**
     * Replaced on every bind, so it holds only the last bound card; the click handlers read from
     * episodesList instead.
     */
    private Card vodCard;

    private List<Card> episodesList;
    private BraradexViewModel braradexViewModel;
    private Context context;

    public EpisodesAdapter(List<Card> episodesList, Context context) {
        // Scoped to the activity, so this adapter shares one view model instance with the
        // activity's other users; any other kind of context throws ClassCastException.
        braradexViewModel = ViewModelProviders.of((FragmentActivity) context).get(BraradexViewModel.class);
        this.episodesList = episodesList;
        this.context = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.episode_play_icon)
        ImageView episode_play_icon;
        @BindView(R.id.episode_title)
        TextView episode_title;
        @BindView(R.id.episode_overview)
        TextView episode_overview;
        @BindView(R.id.episode_runtime)
        TextView episode_runtime;
        @BindView(R.id.episode_image)
        ImageView episode_image;
        @BindView(R.id.episode_constraint)
        ConstraintLayout episode_constraint;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public EpisodesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tvshow_episode_item, parent, false);
        return new EpisodesAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final EpisodesAdapter.ViewHolder holder, final int position) {

        vodCard = episodesList.get(position);

        holder.episode_title.setText(vodCard.getTitle());
        holder.episode_overview.setText(vodCard.getOverview());


        // Glide loads the backdrop asynchronously and reuses the holder's image view, replacing
        // any earlier request for it.
        Glide.with(context)
                .load(vodCard.getBackdropPath())
                .into(holder.episode_image);


        // Listeners are set again on every bind and capture this bind's position; the card id is
        // read from the list only when the tap happens.
        holder.episode_play_icon.setOnClickListener(view -> {
            getEpisodeDetail(episodesList.get(position).getId());
        });

        holder.episode_image.setOnClickListener(view -> {
            getEpisodeDetail(episodesList.get(position).getId());
        });
    }

    @Override
    public int getItemCount() {
        return episodesList.size();
    }


    private void getEpisodeDetail(int id) {


        // Every tap calls the view model again and adds another observer tied to the activity's
        // lifecycle.
        braradexViewModel.getVodTvShowEpisodeDetail(id).observe((LifecycleOwner) context, information -> {
            // A null result throws NullPointerException instead of being ignored.
            Objects.requireNonNull(information);
            if (!information.getVodItems().isEmpty()) {
                // Only the first returned item is played; an empty result does nothing.
                Card vodCard = information.getVodItems().get(0);

                if (vodCard.getVodStream().isToken()) {
                    setTokenUrl(vodCard);
                } else {
                    playVideo(vodCard);
                }

            }
        });
    }


    private void playVideo(Card vodCard) {
        // A null or empty URL shows a cancelable dialog and logs a VOD error with -1 codes instead
        // of starting the player.
        if (vodCard.getVodStream().getUrl() == null || vodCard.getVodStream().getUrl().equalsIgnoreCase("")) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                    .setMessage(R.string.stream_missing)
                    .setCancelable(true);
            dialog.show();
            SendAnalyticsLogs.logVodErrors("VOD", context.getString(R.string.stream_missing), "testUrlNewVodMobile", "exoplayer", "-1", "-1");
        } else {
            Intent intent = new Intent(context, ExoPlayerActivity.class);
            // The whole card, including any token added to its URL, goes to the player as a Gson
            // JSON string under the movieJson key.
            intent.putExtra("movieJson", new Gson().toJson(vodCard));
            context.startActivity(intent);
        }
    }


    private void setTokenUrl(Card vodCard) {

        braradexViewModel.setMovieTokenUrlObservable(vodCard.getVodStream().getTokenUrl()).observe((LifecycleOwner) context, response -> {
            // Changes the card's URL in place by appending the trimmed extra_data. For example,
            // "a.m3u8" plus " ?t=1 " gives "a.m3u8?t=1".
            vodCard.getVodStream().setUrl(vodCard.getVodStream().getUrl().concat(response.getExtra_data().trim()));
            playVideo(vodCard);
        });

    }


}
