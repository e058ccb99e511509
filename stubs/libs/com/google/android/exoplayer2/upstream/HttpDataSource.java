// Stand-in for ExoPlayer 2.9's HttpDataSource (not the real library).
package com.google.android.exoplayer2.upstream;

/** A data source that loads over HTTP. */
public interface HttpDataSource extends DataSource {

    /** Configures HTTP loading. */
    interface Factory extends DataSource.Factory {
    }
}
