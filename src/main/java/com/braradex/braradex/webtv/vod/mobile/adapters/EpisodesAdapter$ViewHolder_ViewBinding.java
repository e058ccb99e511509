package com.braradex.braradex.webtv.vod.mobile.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braradex.braradex.webtv.R;

/**
 * The binding ButterKnife's annotation processor generates for EpisodesAdapter.ViewHolder's
 * @BindView fields (named after the nested class's binary name), written out because the build
 * runs ButterKnife's runtime only; ButterKnife.bind(this, itemView) finds it by name. Each lookup
 * is required, so tvshow_episode_item must hold every id with its view type.
 */
public class EpisodesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private EpisodesAdapter.ViewHolder target;

  public EpisodesAdapter$ViewHolder_ViewBinding(EpisodesAdapter.ViewHolder target, View source) {
    this.target = target;

    target.episode_play_icon = Utils.findRequiredViewAsType(source, R.id.episode_play_icon, "field 'episode_play_icon'", ImageView.class);
    target.episode_title = Utils.findRequiredViewAsType(source, R.id.episode_title, "field 'episode_title'", TextView.class);
    target.episode_overview = Utils.findRequiredViewAsType(source, R.id.episode_overview, "field 'episode_overview'", TextView.class);
    target.episode_runtime = Utils.findRequiredViewAsType(source, R.id.episode_runtime, "field 'episode_runtime'", TextView.class);
    target.episode_image = Utils.findRequiredViewAsType(source, R.id.episode_image, "field 'episode_image'", ImageView.class);
    target.episode_constraint = Utils.findRequiredViewAsType(source, R.id.episode_constraint, "field 'episode_constraint'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    EpisodesAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.episode_play_icon = null;
    target.episode_title = null;
    target.episode_overview = null;
    target.episode_runtime = null;
    target.episode_image = null;
    target.episode_constraint = null;
  }
}
