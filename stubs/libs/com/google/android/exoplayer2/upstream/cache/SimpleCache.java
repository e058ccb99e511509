// Stand-in for ExoPlayer 2.9's SimpleCache (not the real library).
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

/** A cache kept in one folder, which is created when the cache is made. */
public final class SimpleCache implements Cache {

    private final File cacheDir;
    private final NoOpCacheEvictor evictor;

    public SimpleCache(File cacheDir, NoOpCacheEvictor evictor) {
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            throw new IllegalStateException("Cannot create cache folder " + cacheDir);
        }
        this.cacheDir = cacheDir;
        this.evictor = evictor;
    }
}
