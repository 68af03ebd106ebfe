/*
 * Stand-in for Fast Android Networking's DownloadProgressListener; written from the app's callers.
 */
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
