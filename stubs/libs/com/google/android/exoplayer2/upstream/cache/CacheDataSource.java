// Stand-in for ExoPlayer 2.9's CacheDataSource (not the real library).
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSource;

/** Reads from a cache, falling back to an upstream source. */
public final class CacheDataSource implements DataSource {

    /** On a cache read error, bypass the cache and load from upstream. */
    public static final int FLAG_IGNORE_CACHE_ON_ERROR = 2;

    /** Receives cache events; never called by the stand-in. */
    public interface EventListener {
    }

    private CacheDataSource() {
    }
}
