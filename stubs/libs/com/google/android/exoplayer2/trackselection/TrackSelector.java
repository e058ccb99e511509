// Stand-in for ExoPlayer 2.9's TrackSelector (not the real library).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.MediaSource;

/** Chooses the tracks the player's renderers play. */
public abstract class TrackSelector {

    /** Stand-in hook: the player calls this when it prepares a media source. */
    public abstract void onMediaPrepared(MediaSource mediaSource);

    /** Stand-in hook: the player calls this when it unloads its media (stop, release). */
    public abstract void onMediaReleased();
}
