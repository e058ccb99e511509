// Stand-in for ExoPlayer 2.9's MediaSourceEventListener (not the real library).
package com.google.android.exoplayer2.source;

/** Receives media source load events; the stand-in sources load nothing, so it is never called. */
public interface MediaSourceEventListener {
}
