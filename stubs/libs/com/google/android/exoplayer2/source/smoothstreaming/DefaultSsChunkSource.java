// Stand-in for ExoPlayer 2.9's DefaultSsChunkSource (not the real library).
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

/** Loads SmoothStreaming media fragments. */
public final class DefaultSsChunkSource {

    private DefaultSsChunkSource() {
    }

    /** Configures fragment loading through a data source factory. */
    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }
}
