// Stand-in for Fast Android Networking (com.androidnetworking): download progress callback.
package com.androidnetworking.interfaces;

/** Called on the main thread as bytes arrive; totalBytes is -1 when the server sends no length. */
public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
