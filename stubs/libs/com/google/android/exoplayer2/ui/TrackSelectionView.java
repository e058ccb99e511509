// Stand-in for ExoPlayer 2.9's TrackSelectionView (not the real library).
package com.google.android.exoplayer2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Pair;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

/**
 * Lists the tracks of one renderer as single-choice rows: "Disabled" (when enabled by
 * {@link #setShowDisableOption}), "Auto", then one row per track, labelled with its language (or
 * id). The stand-in plays no tracks, so the choice is only shown.
 */
public final class TrackSelectionView extends LinearLayout {

    private final DefaultTrackSelector trackSelector;
    private final int rendererIndex;
    private boolean showDisableOption;
    private boolean allowAdaptiveSelections;
    /** The checked row: -2 disabled, -1 auto, otherwise a track's position in the list. */
    private int checked = -1;

    private TrackSelectionView(Context context, DefaultTrackSelector trackSelector, int rendererIndex) {
        super(context);
        setOrientation(VERTICAL);
        this.trackSelector = trackSelector;
        this.rendererIndex = rendererIndex;
        buildRows();
    }

    /**
     * A dialog titled {@code title} holding a TrackSelectionView for the renderer, with a negative
     * button labelled {@code cancelText} and a positive one labelled {@code okText}; both close it.
     */
    public static Pair<AlertDialog, TrackSelectionView> getDialog(Activity activity, CharSequence title,
            CharSequence cancelText, CharSequence okText, DefaultTrackSelector trackSelector, int rendererIndex) {
        TrackSelectionView view = new TrackSelectionView(activity, trackSelector, rendererIndex);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(view)
                .setNegativeButton(cancelText, null)
                .setPositiveButton(okText, null)
                .create();
        return Pair.create(dialog, view);
    }

    public void setShowDisableOption(boolean showDisableOption) {
        this.showDisableOption = showDisableOption;
        if (!showDisableOption && checked == -2) {
            checked = -1;
        }
        buildRows();
    }

    /** Whether several tracks of a group may be chosen together; the stand-in offers single choice only. */
    public void setAllowAdaptiveSelections(boolean allowAdaptiveSelections) {
        this.allowAdaptiveSelections = allowAdaptiveSelections;
    }

    private void buildRows() {
        removeAllViews();
        if (showDisableOption) {
            addRow("Disabled", -2);
        }
        addRow("Auto", -1);
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        if (info == null || rendererIndex < 0 || rendererIndex >= info.length) {
            return;
        }
        TrackGroupArray groups = info.getTrackGroups(rendererIndex);
        int position = 0;
        for (int g = 0; g < groups.length; g++) {
            TrackGroup group = groups.get(g);
            for (int t = 0; t < group.length; t++) {
                Format format = group.getFormat(t);
                String label = format == null ? null : format.language != null ? format.language : format.id;
                addRow(label != null ? label : "Track " + (position + 1), position);
                position++;
            }
        }
    }

    private void addRow(String label, int row) {
        CheckedTextView view = new CheckedTextView(getContext());
        view.setText(label);
        view.setCheckMarkDrawable(android.R.drawable.btn_radio);
        view.setChecked(row == checked);
        view.setFocusable(true);
        view.setClickable(true);
        view.setOnClickListener(v -> {
            checked = row;
            for (int i = 0; i < getChildCount(); i++) {
                ((CheckedTextView) getChildAt(i)).setChecked(getChildAt(i) == v);
            }
        });
        addView(view);
    }
}
