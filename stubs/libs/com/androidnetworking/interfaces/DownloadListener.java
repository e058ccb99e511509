// Stand-in for Fast Android Networking (com.androidnetworking): callback of startDownload.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/** Called on the main thread once the file is written, or with the error. */
public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError anError);
}
