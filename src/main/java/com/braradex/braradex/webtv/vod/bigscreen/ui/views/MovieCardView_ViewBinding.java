package com.braradex.braradex.webtv.vod.bigscreen.ui.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braradex.braradex.webtv.R;

/**
 * The binding ButterKnife's annotation processor generates for MovieCardView's @BindView fields,
 * written out because the build runs ButterKnife's runtime only; ButterKnife.bind(this) finds it
 * by name. Each lookup is required, so card_movie must hold every id with its view type.
 */
public class MovieCardView_ViewBinding implements Unbinder {
  private MovieCardView target;

  public MovieCardView_ViewBinding(MovieCardView target) {
    this(target, target);
  }

  public MovieCardView_ViewBinding(MovieCardView target, View source) {
    this.target = target;

    target.mPosterIV = Utils.findRequiredViewAsType(source, R.id.poster_iv, "field 'mPosterIV'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitle'", TextView.class);
    target.mVoteAverageTV = Utils.findRequiredViewAsType(source, R.id.vote_average_tv, "field 'mVoteAverageTV'", TextView.class);
    target.seeMoreTextView = Utils.findRequiredViewAsType(source, R.id.see_more_text_view, "field 'seeMoreTextView'", TextView.class);
    target.ratingLayout = Utils.findRequiredViewAsType(source, R.id.rating_layout, "field 'ratingLayout'", LinearLayout.class);
    target.movieInfoLayout = Utils.findRequiredViewAsType(source, R.id.movie_info_layout, "field 'movieInfoLayout'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    MovieCardView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPosterIV = null;
    target.mTitle = null;
    target.mVoteAverageTV = null;
    target.seeMoreTextView = null;
    target.ratingLayout = null;
    target.movieInfoLayout = null;
  }
}
