// Stand-in for ExoPlayer 2.9's DownloadManager (not the real library).
package com.google.android.exoplayer2.offline;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manages offline downloads whose pending actions are kept in an action file. The stand-in reads
 * that file (through {@link ActionFile}) when it initializes, then tells its listeners it is
 * initialized and idle; it runs no download tasks.
 */
public final class DownloadManager {

    /** The default number of retries of a failed download. */
    public static final int DEFAULT_MIN_RETRY_COUNT = 5;

    /** Receives download manager events on the thread that created the manager. */
    public interface Listener {

        /** The pending actions were read from the action file. */
        void onInitialized(DownloadManager downloadManager);

        /** A task changed state. */
        void onTaskStateChanged(DownloadManager downloadManager, TaskState taskState);

        /** No task is running. */
        void onIdle(DownloadManager downloadManager);
    }

    /** The state of the task that carries out one action. */
    public static final class TaskState {

        /** The task finished. */
        public static final int STATE_COMPLETED = 2;
        /** The task failed for good. */
        public static final int STATE_FAILED = 4;

        public final DownloadAction action;
        /** One of the STATE_* constants. */
        public final int state;

        public TaskState(DownloadAction action, int state) {
            this.action = action;
            this.state = state;
        }
    }

    private final DownloaderConstructorHelper downloaderConstructorHelper;
    private final int maxSimultaneousDownloads;
    private final int minRetryCount;
    private final ActionFile actionFile;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private DownloadAction[] pendingActions = new DownloadAction[0];

    /**
     * Initialization is posted to the creating thread's looper (the main looper when it has none),
     * so listeners added right after construction hear onInitialized and onIdle.
     */
    public DownloadManager(DownloaderConstructorHelper downloaderConstructorHelper, int maxSimultaneousDownloads,
            int minRetryCount, File actionFile) {
        this.downloaderConstructorHelper = downloaderConstructorHelper;
        this.maxSimultaneousDownloads = maxSimultaneousDownloads;
        this.minRetryCount = minRetryCount;
        this.actionFile = new ActionFile(actionFile);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(this::initialize);
    }

    public void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    private void initialize() {
        try {
            pendingActions = actionFile.load();
        } catch (IOException e) {
            pendingActions = new DownloadAction[0];
        }
        for (Listener listener : listeners) {
            listener.onInitialized(this);
        }
        for (Listener listener : listeners) {
            listener.onIdle(this);
        }
    }
}
