/*
 * Fills a poster card for the big-screen video-on-demand UI from a Card, in one of three forms: a
 * "see more" tile, a season tile, or a regular title tile with poster and vote average. bind sets
 * the texts, the poster image and the mode flags. refreshUi uses only those flags to set which
 * child views show, so it reflects the card most recently passed to bind.
 */
package com.braradex.braradex.webtv.vod.bigscreen.ui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.models.Card;
import com.braradex.braradex.webtv.models.Client;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.vod.bigscreen.ui.base.BindableCardView;

import java.util.Locale;

public class MovieCardView extends BindableCardView<Card> {

    @BindView(R.id.poster_iv)
    ImageView mPosterIV;
    @BindView(R.id.title_text)
    TextView mTitle;
    @BindView(R.id.vote_average_tv)
    TextView mVoteAverageTV;
    @BindView(R.id.see_more_text_view)
    TextView seeMoreTextView;
    @BindView(R.id.rating_layout)
    LinearLayout ratingLayout;
    /**
     * Set on each bind and read by refreshUi, so a recycled view never keeps the mode of its
     * previous card.
     */
    private boolean isSeeMoreCard = false;
    private boolean isSeasonCard = false;
    @BindView(R.id.movie_info_layout)
    ConstraintLayout movieInfoLayout;

    public MovieCardView(Context context) {
        super(context);
        // The @BindView fields stay null until this call, so no other method may touch them before
        // it.
        ButterKnife.bind(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.card_movie;
    }

    @Override
    protected void bind(Card card) {
        isSeeMoreCard = card.isSeeMoreItem();
        isSeasonCard = card.isSeasonCard();
        String imageUrl;
        // INVISIBLE rather than GONE keeps the poster's space, so these tiles stay the same size
        // as regular cards.
        if (isSeeMoreCard || isSeasonCard) {
            mPosterIV.setVisibility(View.INVISIBLE);
            seeMoreTextView.setVisibility(View.VISIBLE);
            if (isSeasonCard) {
                seeMoreTextView.setText("");
                imageUrl = card.getPosterPath();
                // The poster loads even while hidden; refreshUi makes it visible again for season
                // cards, since it hides the poster only for see-more cards.
                Glide.with(this).load(imageUrl).into(mPosterIV);
                // For example, season number 2 gives "Season 2".
                String title = String.format(Locale.getDefault(), "Season %d", card.getSeasonNumber());
                mTitle.setText(title);
            } else {
                // a view recycled from a season card had its label cleared
                seeMoreTextView.setText(R.string.see_more);
            }
        } else {
            // Falls back to the name when the title is null or empty.
            if (card.getTitle() != null && !card.getTitle().isEmpty()) {
                mTitle.setText(card.getTitle());
            } else {
                mTitle.setText(card.getName());
            }
            // Only a null poster path falls back to the icon; an empty path is passed to Glide as
            // it is.
            if (card.getPosterPath() != null) {
                imageUrl = card.getPosterPath();
            } else {
                imageUrl = card.getIcon();
            }
            // Uses one decimal in the device locale, so 7.46 shows as "7.5", or "7,5" where a
            // comma is the decimal separator.
            mVoteAverageTV.setText(String.format(Locale.getDefault(), "%.1f", card.getVoteAverage()));
            Glide.with(getContext()).load(imageUrl).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)).into(mPosterIV);
        }
        // Alignment is set on every bind, so a recycled view cannot keep an earlier value.
        if (Utils.isClient(Client.GOTV)) {
            mTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            mTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        }
    }

    public void refreshUi() {
        // See-more cards hide both poster and title; season cards keep both and hide only the
        // rating.
        mPosterIV.setVisibility(isSeeMoreCard ? View.INVISIBLE : View.VISIBLE);
        mTitle.setVisibility(isSeeMoreCard ? View.INVISIBLE : View.VISIBLE);
        ratingLayout.setVisibility((isSeeMoreCard || isSeasonCard) ? View.INVISIBLE : View.VISIBLE);
        seeMoreTextView.setVisibility((isSeeMoreCard || isSeasonCard) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getCardType() {
        return super.getCardType();
    }

    public ImageView getPosterIV() {
        return mPosterIV;
    }

    private void populateRatingStars(float rating) {
        // The cast truncates, so 3.5 gives 3 full stars, a half star at index 3 and a border star
        // at index 4; 4.0 gives 4 full stars and one border star.
        int roundedRating = (int) rating;
        float fraction = rating - roundedRating;

        ratingLayout.removeAllViews();
        for (int i = 0; i < 5; i++) {
            ImageView icon = new ImageView(getContext());
            icon.setLayoutParams(new LinearLayout.LayoutParams(25, 25));
            if (i < roundedRating) {
                icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.star_white));
            } else {
                icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.star_border));
            }
            if (fraction > 0 && i == roundedRating) {
                icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.star_half_white));
            }
            // MULTIPLY tints each star icon with the yellow color resource.
            icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.yellow), PorterDuff.Mode.MULTIPLY);
            ratingLayout.addView(icon, ratingLayout.getChildCount());
        }
    }
}
