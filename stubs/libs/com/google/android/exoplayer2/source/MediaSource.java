// Stand-in for ExoPlayer 2.9's MediaSource (not the real library).
package com.google.android.exoplayer2.source;

import android.net.Uri;

/** Media that a player can prepare. */
public interface MediaSource {

    /** Stand-in addition: the Uri of the media this source plays (null when it has none). */
    Uri getUri();
}
