// Stand-in for ExoPlayer 2.9's DownloadAction (not the real library).
package com.google.android.exoplayer2.offline;

import android.net.Uri;

/** A request to download, or to remove, the media at a Uri. */
public final class DownloadAction {

    private final Uri uri;
    private final boolean isRemoveAction;

    public DownloadAction(Uri uri, boolean isRemoveAction) {
        this.uri = uri;
        this.isRemoveAction = isRemoveAction;
    }

    public Uri getUri() {
        return uri;
    }

    /** True for a removal, false for a download. */
    public boolean isRemoveAction() {
        return isRemoveAction;
    }
}
