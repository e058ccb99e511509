/*
 * Adds rewind and fast forward around the glue's own play/pause in the primary row, and adds
 * subtitle, audio and video buttons to the secondary row as the three constructor flags choose.
 * onActionClicked matches clicks by object identity. Rewind and fast forward seek by SKIP_MS, the
 * track buttons call the listener, and any other action goes back to the glue.
 * onCreateSecondaryActions keeps its adapter, so notifyAudioAction can later add or redraw the
 * audio button. Before that callback has run, notifyAudioAction has no effect.
 */
package com.braradex.braradex.webtv.vod.bigscreen.ui.main;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.leanback.media.PlaybackTransportControlGlue;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.PlaybackControlsRow;

import com.braradex.braradex.webtv.R;
import com.google.android.exoplayer2.ext.leanback.LeanbackPlayerAdapter;

import java.util.concurrent.TimeUnit;

/**
 * The leanback transport controls of the VOD player: rewind, play/pause and fast forward, then the
 * subtitle (closed captions), audio and video track buttons the fragment asks for. The track
 * buttons call the OnActionClickedListener, which shows the track dialogs.
 */
public class VideoPlayerGlue extends PlaybackTransportControlGlue<LeanbackPlayerAdapter> {

    /** How far rewind and fast forward jump. */
    private static final long SKIP_MS = TimeUnit.SECONDS.toMillis(10);
    /**
     * Ids of the two custom actions. onActionClicked matches them by reference, so the ids only
     * need to set them apart inside the row.
     */
    private static final long ACTION_AUDIO_ID = 1;
    private static final long ACTION_VIDEO_ID = 2;

    /** The track buttons' handler (PlaybackFragment). */
    public interface OnActionClickedListener {

        /**
         * Each of these three methods runs only when its own button is clicked. A button appears
         * only if its constructor flag was true, or for audio once notifyAudioAction has added it.
         */
        void onClosedCaptionsClicked();

        void onAudioClicked();

        void onVideoClicked();
    }

    private final OnActionClickedListener mActionListener;
    /**
     * Read in onCreateSecondaryActions to decide which track buttons the row gets.
     * notifyAudioAction can still add the audio button when mShowAudio is false.
     */
    private final boolean mShowSubtitles;
    private final boolean mShowAudio;
    private final boolean mShowVideo;

    /**
     * Created once in the constructor and reused, so the references compared in onActionClicked
     * are the same objects that sit in the rows.
     */
    private final PlaybackControlsRow.RewindAction mRewindAction;
    private final PlaybackControlsRow.FastForwardAction mFastForwardAction;
    private final PlaybackControlsRow.ClosedCaptioningAction mClosedCaptioningAction;
    private final Action mAudioAction;
    private final Action mVideoAction;
    private ArrayObjectAdapter mSecondaryActionsAdapter;

    public VideoPlayerGlue(Context context, LeanbackPlayerAdapter playerAdapter, OnActionClickedListener actionListener,
                           boolean showSubtitles, boolean showAudio, boolean showVideo) {
        super(context, playerAdapter);
        mActionListener = actionListener;
        mShowSubtitles = showSubtitles;
        mShowAudio = showAudio;
        mShowVideo = showVideo;

        mRewindAction = new PlaybackControlsRow.RewindAction(context);
        mFastForwardAction = new PlaybackControlsRow.FastForwardAction(context);
        mClosedCaptioningAction = new PlaybackControlsRow.ClosedCaptioningAction(context);
        // The second label is null, and the icons come from the platform's built-in drawables.
        mAudioAction = new Action(ACTION_AUDIO_ID, context.getString(R.string.select_audio), null,
                ContextCompat.getDrawable(context, android.R.drawable.ic_lock_silent_mode_off));
        mVideoAction = new Action(ACTION_VIDEO_ID, context.getString(R.string.select_video), null,
                ContextCompat.getDrawable(context, android.R.drawable.ic_menu_slideshow));
    }

    @Override
    protected void onCreatePrimaryActions(ArrayObjectAdapter adapter) {
        // Rewind is added before super adds play/pause, and fast forward after it, so the row
        // reads rewind, play/pause, fast forward.
        adapter.add(mRewindAction);
        // play/pause
        super.onCreatePrimaryActions(adapter);
        adapter.add(mFastForwardAction);
    }

    @Override
    protected void onCreateSecondaryActions(ArrayObjectAdapter adapter) {
        // super runs first, so any default secondary actions of the glue come before the track
        // buttons. The adapter is kept for notifyAudioAction.
        super.onCreateSecondaryActions(adapter);
        mSecondaryActionsAdapter = adapter;
        if (mShowSubtitles) {
            adapter.add(mClosedCaptioningAction);
        }
        if (mShowAudio) {
            adapter.add(mAudioAction);
        }
        if (mShowVideo) {
            adapter.add(mVideoAction);
        }
    }

    @Override
    public void onActionClicked(Action action) {
        // Identity checks against the stored instances. Only actions created in this class can
        // match.
        if (action == mRewindAction) {
            rewind();
        } else if (action == mFastForwardAction) {
            fastForward();
        } else if (action == mClosedCaptioningAction) {
            mActionListener.onClosedCaptionsClicked();
        } else if (action == mAudioAction) {
            mActionListener.onAudioClicked();
        } else if (action == mVideoAction) {
            mActionListener.onVideoClicked();
        } else {
            // Anything else, such as play/pause, keeps the transport glue's default handling.
            super.onActionClicked(action);
        }
    }

    /**
     * The media keys the transport glue does not act on go on to the activity, which forwards them
     * to the fragment.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves these four keys unhandled here. Every other key keeps the glue's
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                return false;
            default:
                return super.onKey(v, keyCode, event);
        }
    }

    public void rewind() {
        // Clamped at zero. At 25000 ms it seeks to 15000 ms; at 4000 ms it seeks to 0 rather than
        // -6000.
        seekTo(Math.max(0, getCurrentPosition() - SKIP_MS));
    }

    public void fastForward() {
        long position = getCurrentPosition() + SKIP_MS;
        // Clamped to the end only when the duration is known (positive). With 95000 ms played of
        // 100000 ms it seeks to 100000, not 105000. With an unknown duration it seeks 10 s ahead
        // without a limit.
        if (getDuration() > 0) {
            position = Math.min(position, getDuration());
        }
        seekTo(position);
    }

    /** Shows the audio track button, or redraws it when it is shown already. */
    public void notifyAudioAction() {
        // Null until leanback has called onCreateSecondaryActions.
        if (mSecondaryActionsAdapter == null) {
            return;
        }
        int index = mSecondaryActionsAdapter.indexOf(mAudioAction);
        // indexOf gives -1 when the button is absent, for example because mShowAudio was false,
        // and the button is then appended at the end of the row. Otherwise only that one item is
        // marked changed, so its presenter redraws it.
        if (index < 0) {
            mSecondaryActionsAdapter.add(mAudioAction);
        } else {
            mSecondaryActionsAdapter.notifyArrayItemRangeChanged(index, 1);
        }
    }
}
