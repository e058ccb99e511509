// Stand-in for ExoPlayer 2.9's C (not the real library).
package com.google.android.exoplayer2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Constants used by the app and by the stand-in player. */
public final class C {

    private C() {
    }

    /** A time or duration that is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /** Content types, as returned by {@code Util.inferContentType}. */
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    /** Marks an int that holds one of the TYPE_* content types. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContentType {
    }

    /** Track (and renderer) types. The stand-in's renderers are video, audio and text, in that order. */
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;
}
