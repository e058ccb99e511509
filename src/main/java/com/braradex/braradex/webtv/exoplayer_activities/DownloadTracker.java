/*
 * Records finished downloads by uri and keeps the record in an ActionFile. The constructor loads
 * earlier records, and onTaskStateChanged updates the map as the DownloadManager reports task
 * results. The whole map is written back only when an entry is added or removed. isDownloaded
 * answers from the map alone, without asking the manager.
 */
package com.braradex.braradex.webtv.exoplayer_activities;

import android.content.Context;
import android.net.Uri;

import com.framework.utilityframe.log.log;
import com.google.android.exoplayer2.offline.ActionFile;
import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Keeps the downloads the DownloadManager reports as finished in its own action file, so that
 * whether a media is available offline is known across starts.
 */
public class DownloadTracker implements DownloadManager.Listener {

    private static final String TAG = "DownloadTracker";

    private final Context context;
    private final DataSource.Factory dataSourceFactory;
    private final ActionFile actionFile;
    /**
     * Holds only completed downloads that have not been removed since; keyed by uri, so one uri
     * holds one entry.
     */
    private final HashMap<Uri, DownloadAction> trackedDownloadStates = new HashMap<>();

    public DownloadTracker(Context context, DataSource.Factory dataSourceFactory, File actionFile) {
        // The application context is kept so the tracker does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.dataSourceFactory = dataSourceFactory;
        this.actionFile = new ActionFile(actionFile);
        try {
            // A missing or unreadable file is logged, and tracking starts empty.
            for (DownloadAction action : this.actionFile.load()) {
                trackedDownloadStates.put(action.getUri(), action);
            }
        } catch (IOException e) {
            log.e(TAG, "Failed to load tracked actions " + e.getMessage());
        }
    }

    public boolean isDownloaded(Uri uri) {
        return trackedDownloadStates.containsKey(uri);
    }

    @Override
    public void onInitialized(DownloadManager downloadManager) {
    }

    @Override
    public void onTaskStateChanged(DownloadManager downloadManager, DownloadManager.TaskState taskState) {
        DownloadAction action = taskState.action;
        Uri uri = action.getUri();
        boolean changed;
        // A finished remove and a failed download both drop the uri; any other state, such as one
        // in progress, leaves the map unchanged.
        if ((action.isRemoveAction() && taskState.state == DownloadManager.TaskState.STATE_COMPLETED)
                || (!action.isRemoveAction() && taskState.state == DownloadManager.TaskState.STATE_FAILED)) {
            changed = trackedDownloadStates.remove(uri) != null;
        } else if (!action.isRemoveAction() && taskState.state == DownloadManager.TaskState.STATE_COMPLETED) {
            // put returns null only for a new uri, so completing the same uri again replaces its
            // action but does not rewrite the file.
            changed = trackedDownloadStates.put(uri, action) == null;
        } else {
            changed = false;
        }
        if (changed) {
            try {
                // Writes every tracked action, replacing the file's previous contents.
                actionFile.store(trackedDownloadStates.values().toArray(new DownloadAction[0]));
            } catch (IOException e) {
                log.e(TAG, "Failed to store tracked actions " + e.getMessage());
            }
        }
    }

    @Override
    public void onIdle(DownloadManager downloadManager) {
    }
}
