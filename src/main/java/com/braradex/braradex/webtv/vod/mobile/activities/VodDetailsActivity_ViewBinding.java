/*
 * Copies view references from a VodDetailsActivity layout into the activity's fields, sends taps
 * on the two thumb views to the activity's onClick, and undoes all of it in unbind. The
 * one-argument constructor searches the activity's whole window by starting from its decor view.
 * Each lookup uses ButterKnife's required-view helpers, which throw if an id is missing or the
 * view has the wrong type. unbind may run only once per binding; a second call throws.
 */
package com.braradex.braradex.webtv.vod.mobile.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.braradex.braradex.webtv.R;

public class VodDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which then treats null as the sign that the bindings were already
   * cleared.
   */
  private VodDetailsActivity target;

  /**
   * Kept apart from target.movieThumbUp so unbind can still remove the click listener after the
   * activity field has been nulled.
   */
  private View viewMovieThumbUp;

  private View viewMovieThumbDown;

  public VodDetailsActivity_ViewBinding(VodDetailsActivity target) {
    // The decor view is the root of the activity's window, so every view in the content layout can
    // be found under it.
    this(target, target.getWindow().getDecorView());
  }

  public VodDetailsActivity_ViewBinding(final VodDetailsActivity target, View source) {
    this.target = target;

    View view;
    target.aboutMovie = Utils.findRequiredViewAsType(source, R.id.aboutMovie, "field 'aboutMovie'", TextView.class);
    target.movieTitle = Utils.findRequiredViewAsType(source, R.id.movieTitle, "field 'movieTitle'", TextView.class);
    target.movieGenere = Utils.findRequiredViewAsType(source, R.id.movieGenere, "field 'movieGenere'", TextView.class);
    target.movieRunTime = Utils.findRequiredViewAsType(source, R.id.movieRunTime, "field 'movieRunTime'", TextView.class);
    target.movieReleaseDate = Utils.findRequiredViewAsType(source, R.id.movieReleaseDate, "field 'movieReleaseDate'", TextView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    // The pager is looked up by the id container, not by an id matching its field name.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.container, "field 'mViewPager'", ViewPager.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.poster = Utils.findRequiredViewAsType(source, R.id.posterWithBannerImageView, "field 'poster'", ImageView.class);
    // Found as a plain View and cast in a second step, because the same view both fills a typed
    // field and is kept untyped here to receive a listener.
    view = Utils.findRequiredView(source, R.id.movieThumbUp, "field 'movieThumbUp' and method 'onClick'");
    target.movieThumbUp = Utils.castView(view, R.id.movieThumbUp, "field 'movieThumbUp'", TextView.class);
    viewMovieThumbUp = view;
    // ButterKnife's debouncing listener drops quick repeated taps, so one burst of taps reaches
    // onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Both thumb views call the same onClick, so the activity must tell them apart by the
        // clicked view.
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.movieThumbDown, "field 'movieThumbDown' and method 'onClick'");
    target.movieThumbDown = Utils.castView(view, R.id.movieThumbDown, "field 'movieThumbDown'", TextView.class);
    viewMovieThumbDown = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.movieDirector = Utils.findRequiredViewAsType(source, R.id.movieDirector, "field 'movieDirector'", TextView.class);
    target.movieCast = Utils.findRequiredViewAsType(source, R.id.movieCast, "field 'movieCast'", TextView.class);
    target.movieRate = Utils.findRequiredViewAsType(source, R.id.movieRate, "field 'movieRate'", TextView.class);
  }

  @Override
  public void unbind() {
    VodDetailsActivity target = this.target;
    // Guards against a double unbind, which would otherwise hit the already-nulled listener fields
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.aboutMovie = null;
    target.movieTitle = null;
    target.movieGenere = null;
    target.movieRunTime = null;
    target.movieReleaseDate = null;
    target.tabLayout = null;
    target.mViewPager = null;
    target.toolbar = null;
    target.poster = null;
    target.movieThumbUp = null;
    target.movieThumbDown = null;
    target.movieDirector = null;
    target.movieCast = null;
    target.movieRate = null;

    // Removing the listener drops the anonymous class's captured reference to the activity, so the
    // view no longer holds the activity.
    viewMovieThumbUp.setOnClickListener(null);
    viewMovieThumbUp = null;
    viewMovieThumbDown.setOnClickListener(null);
    viewMovieThumbDown = null;
  }
}
