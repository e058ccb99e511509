// Stand-in for ExoPlayer 2.9's MergingMediaSource (not the real library).
package com.google.android.exoplayer2.source;

import android.net.Uri;

/** Plays several sources together, e.g. a stream and its side-loaded subtitles. */
public final class MergingMediaSource implements MediaSource {

    private final MediaSource[] mediaSources;

    public MergingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources.clone();
    }

    /** The Uri of the first source (the main stream). */
    @Override
    public Uri getUri() {
        return mediaSources.length == 0 || mediaSources[0] == null ? null : mediaSources[0].getUri();
    }

    /** Stand-in addition: the merged sources, in the order given (each keeps its own Uri). */
    public MediaSource[] getMediaSources() {
        return mediaSources.clone();
    }
}
