// Stand-in for ExoPlayer 2.9's FileDataSourceFactory (not the real library).
package com.google.android.exoplayer2.upstream;

/** Loads local files. */
public final class FileDataSourceFactory implements DataSource.Factory {
}
