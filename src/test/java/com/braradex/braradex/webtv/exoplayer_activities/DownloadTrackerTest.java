/*
 * Marks a movie URI as completed through the application's download tracker. It then builds a
 * second DownloadTracker on the tracked_actions file and checks that this tracker reports the URI
 * as downloaded and an unrelated one as not. The finished state therefore has to reach that file
 * when onTaskStateChanged sees STATE_COMPLETED, not only stay in the first tracker's memory.
 */
package com.braradex.braradex.webtv.exoplayer_activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.braradex.braradex.webtv.BraradexApplication;
import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadTrackerTest {

    @Test
    public void aFinishedDownloadIsRememberedByANewTrackerOnTheSameFile() {
        BraradexApplication app = BraradexApplication.get();
        Uri movie = Uri.parse("http://localhost/streams/movie.mp4");
        DownloadManager manager = app.getDownloadManager();
        app.getDownloadTracker().onTaskStateChanged(manager,
                new DownloadManager.TaskState(new DownloadAction(movie, false), DownloadManager.TaskState.STATE_COMPLETED));

        // Uses external files when present and internal files otherwise, so the new tracker opens
        // the file the application's tracker is expected to use.
        File base = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
        DownloadTracker again = new DownloadTracker(app, app.buildDataSourceFactory(), new File(base, "tracked_actions"));
        assertTrue(again.isDownloaded(movie));
        assertFalse(again.isDownloaded(Uri.parse("http://localhost/streams/other.mp4")));
    }
}
