// Stand-in for ExoPlayer 2.9's PlayerView (not the real library).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Shows a player. Instead of video, the stand-in shows which media is loaded: the Uri of the
 * player's media is the text of a child TextView (centred in the video frame) and the content
 * description of this view, and {@link #getMediaUri()} returns it. Both are updated whenever the
 * player's state changes, and are empty / null while nothing is loaded.
 */
public class PlayerView extends FrameLayout {

    private final AspectRatioFrameLayout contentFrame;
    private final TextView mediaLabel;
    private final SubtitleView subtitleView;
    private final Player.EventListener listener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            showMedia();
        }
    };
    private Player player;
    private boolean useController = true;
    private Uri mediaUri;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentFrame = new AspectRatioFrameLayout(context);
        addView(contentFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mediaLabel = new TextView(context);
        mediaLabel.setTextColor(Color.WHITE);
        contentFrame.addView(mediaLabel, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        subtitleView = new SubtitleView(context);
        addView(subtitleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Shows this player (null for none), following its state from now on. */
    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(listener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(listener);
        }
        showMedia();
    }

    /** Whether the built-in playback controls are used; the stand-in has none to show. */
    public void setUseController(boolean useController) {
        this.useController = useController;
    }

    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }

    /** Stand-in addition: the Uri of the media the player has loaded, or null. */
    public Uri getMediaUri() {
        return mediaUri;
    }

    private void showMedia() {
        mediaUri = player instanceof SimpleExoPlayer ? ((SimpleExoPlayer) player).getMediaUri() : null;
        String text = mediaUri == null ? null : mediaUri.toString();
        mediaLabel.setText(text == null ? "" : text);
        setContentDescription(text);
    }
}
