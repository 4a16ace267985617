package com.caldanor.download;

/** Progress of a download task. Every method is called on the main thread. */
public interface DownloadListener {

    void onDownloadStart(DownloadTask task);

    /** Bytes of the file written so far, and the current speed in bytes per second. */
    void onDownloadUpdated(DownloadTask task, long finishedSize, long speed);

    void onDownloadPaused(DownloadTask task);

    void onDownloadResumed(DownloadTask task);

    void onDownloadSuccessed(DownloadTask task);

    void onDownloadCanceled(DownloadTask task);

    void onDownloadFailed(DownloadTask task);

    /** Called before the transfer is tried again after an I/O error. */
    void onDownloadRetry(DownloadTask task);
}
