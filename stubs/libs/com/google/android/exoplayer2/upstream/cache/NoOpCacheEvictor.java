// Stand-in for ExoPlayer 2.9's NoOpCacheEvictor (not the real library).
package com.google.android.exoplayer2.upstream.cache;

/** Never evicts: cached content stays until it is removed explicitly. */
public final class NoOpCacheEvictor {
}
