package com.braradex.braradex.webtv.vod.bigscreen.ui.main;

import androidx.leanback.media.PlaybackTransportControlGlue;
import androidx.leanback.widget.PlaybackSeekDataProvider;

/**
 * Seek positions for the transport glue's seek bar: one every SEEK_INTERVAL_MS over the movie. No
 * thumbnails are stored on the device, so the seek bar shows positions only.
 */
public class PlaybackSeekDiskDataProvider extends PlaybackSeekDataProvider {

    private static final long SEEK_INTERVAL_MS = 10000;

    private final PlaybackTransportControlGlue<?> glue;
    private final long duration;

    private PlaybackSeekDiskDataProvider(PlaybackTransportControlGlue<?> glue, long duration) {
        this.glue = glue;
        this.duration = duration;
    }

    /**
     * Enables seeking on the glue. The duration is often not known yet when the player is built
     * (not positive); the glue's duration is then read when a seek starts.
     */
    public static void setDemoSeekProvider(PlaybackTransportControlGlue<?> glue, long duration) {
        glue.setSeekProvider(new PlaybackSeekDiskDataProvider(glue, duration));
        glue.setSeekEnabled(true);
    }

    /** The seek positions in ms, or null while the duration is not known. */
    @Override
    public long[] getSeekPositions() {
        long total = duration > 0 ? duration : glue.getDuration();
        if (total <= 0) {
            return null;
        }
        long[] positions = new long[(int) (total / SEEK_INTERVAL_MS) + 1];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = i * SEEK_INTERVAL_MS;
        }
        return positions;
    }
}
