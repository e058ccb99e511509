// Stand-in for Fast Android Networking (com.androidnetworking): per-request timing callback.
package com.androidnetworking.interfaces;

/**
 * Told how long a request took and how many bytes went each way. Synchronous requests call it on
 * the calling thread before they return; asynchronous ones on the main thread.
 */
public interface AnalyticsListener {
    void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache);
}
