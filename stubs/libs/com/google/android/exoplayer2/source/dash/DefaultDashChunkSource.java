// Stand-in for ExoPlayer 2.9's DefaultDashChunkSource (not the real library).
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

/** Loads DASH media segments. */
public final class DefaultDashChunkSource {

    private DefaultDashChunkSource() {
    }

    /** Configures segment loading through a data source factory. */
    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }
}
