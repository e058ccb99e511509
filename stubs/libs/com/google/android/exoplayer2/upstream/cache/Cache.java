// Stand-in for ExoPlayer 2.9's Cache (not the real library).
package com.google.android.exoplayer2.upstream.cache;

/** A store of downloaded media. */
public interface Cache {
}
