package com.braradex.braradex.webtv.vod.bigscreen.ui.views;

import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.braradex.braradex.webtv.models.Card;

/**
 * Shows a VOD Card of a catalogue row as a MovieCardView. It sits in the card's package because
 * MovieCardView.bind is protected.
 */
public class MovieCardPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(new MovieCardView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        MovieCardView cardView = (MovieCardView) viewHolder.view;
        cardView.bind((Card) item);
        cardView.refreshUi();
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
