// Stand-in for ExoPlayer 2.9's MappingTrackSelector (not the real library).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the prepared media's tracks to the renderers video (0), audio (1) and text (2). The
 * stand-in knows the tracks it is given: each SingleSampleMediaSource (alone or in a
 * MergingMediaSource) is one text track group with its format; the streams' own video and audio
 * tracks are not read, so those renderers get no track groups.
 */
public abstract class MappingTrackSelector extends TrackSelector {

    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    /** The tracks offered to each renderer. */
    public static final class MappedTrackInfo {

        /** The renderer has no tracks. */
        public static final int RENDERER_SUPPORT_NO_TRACKS = 0;
        /** The renderer has tracks it can play. */
        public static final int RENDERER_SUPPORT_PLAYABLE_TRACKS = 3;

        /** The number of renderers. */
        public final int length;

        private final int[] rendererTypes;
        private final TrackGroupArray[] trackGroups;

        private MappedTrackInfo(int[] rendererTypes, TrackGroupArray[] trackGroups) {
            this.rendererTypes = rendererTypes;
            this.trackGroups = trackGroups;
            this.length = rendererTypes.length;
        }

        /** The track type (C.TRACK_TYPE_*) of the renderer at the index. */
        public int getRendererType(int rendererIndex) {
            return rendererTypes[rendererIndex];
        }

        /** Whether the renderers of a track type have tracks (a RENDERER_SUPPORT_* constant). */
        public int getTypeSupport(int trackType) {
            for (int i = 0; i < length; i++) {
                if (rendererTypes[i] == trackType && trackGroups[i].length > 0) {
                    return RENDERER_SUPPORT_PLAYABLE_TRACKS;
                }
            }
            return RENDERER_SUPPORT_NO_TRACKS;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder("MappedTrackInfo[");
            for (int i = 0; i < length; i++) {
                text.append(i == 0 ? "" : ", ").append(rendererTypes[i]).append(':').append(trackGroups[i].length);
            }
            return text.append(']').toString();
        }
    }

    private MappedTrackInfo currentMappedTrackInfo;

    /** The mapping of the prepared media, or null when no media is prepared. */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    @Override
    public void onMediaPrepared(MediaSource mediaSource) {
        List<TrackGroup> textGroups = new ArrayList<>();
        MediaSource[] parts = mediaSource instanceof MergingMediaSource
                ? ((MergingMediaSource) mediaSource).getMediaSources()
                : new MediaSource[] {mediaSource};
        for (MediaSource part : parts) {
            if (part instanceof SingleSampleMediaSource) {
                Format format = ((SingleSampleMediaSource) part).getFormat();
                textGroups.add(new TrackGroup(format));
            }
        }
        TrackGroupArray[] groups = {
                new TrackGroupArray(),
                new TrackGroupArray(),
                new TrackGroupArray(textGroups.toArray(new TrackGroup[0]))
        };
        currentMappedTrackInfo = new MappedTrackInfo(RENDERER_TYPES.clone(), groups);
    }

    @Override
    public void onMediaReleased() {
        currentMappedTrackInfo = null;
    }
}
