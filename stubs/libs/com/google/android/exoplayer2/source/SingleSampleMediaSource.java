// Stand-in for ExoPlayer 2.9's SingleSampleMediaSource (not the real library).
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;

/** A single-sample file at a Uri, such as a side-loaded subtitle file, with its format. */
public final class SingleSampleMediaSource implements MediaSource {

    private final Uri uri;
    private final Format format;

    public SingleSampleMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Format format, long durationUs) {
        this.uri = uri;
        this.format = format;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    /** Stand-in addition: the format of the sample, which the track selector offers as a track. */
    public Format getFormat() {
        return format;
    }
}
