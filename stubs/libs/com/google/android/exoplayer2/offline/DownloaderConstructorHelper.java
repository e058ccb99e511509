// Stand-in for ExoPlayer 2.9's DownloaderConstructorHelper (not the real library).
package com.google.android.exoplayer2.offline;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;

/** What downloaders are built from: the cache they fill and the HTTP loading they use. */
public final class DownloaderConstructorHelper {

    private final Cache cache;
    private final HttpDataSource.Factory upstreamDataSourceFactory;

    public DownloaderConstructorHelper(Cache cache, HttpDataSource.Factory upstreamDataSourceFactory) {
        this.cache = cache;
        this.upstreamDataSourceFactory = upstreamDataSourceFactory;
    }
}
