// Stand-in for ExoPlayer 2.9's DefaultExtractorsFactory (not the real library).
package com.google.android.exoplayer2.extractor;

/** Chooses the container parser of a progressive file; the stand-in parses nothing. */
public final class DefaultExtractorsFactory {
}
