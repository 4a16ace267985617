package com.caldanor.download;

/**
 * One download: what to fetch, where the file goes, and how far it got. The manager keeps the
 * status and sizes current while the transfer runs; a total size of -1 means not known yet.
 */
public class DownloadTask {

    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_COMPLETED = 16;
    public static final int STATUS_FAILED = 32;

    private String id;
    private String name;
    private String url;
    private String currentDate;
    private String downloadFrom;
    private String downloadSavePath;
    volatile int status;
    volatile long downloadFinishedSize;
    volatile long downloadTotalSize;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public String getDownloadFrom() {
        return downloadFrom;
    }

    public void setDownloadFrom(String downloadFrom) {
        this.downloadFrom = downloadFrom;
    }

    /** Before addDownloadTask: the folder to save in (empty means the config's); after: the file. */
    public String getDownloadSavePath() {
        return downloadSavePath;
    }

    public void setDownloadSavePath(String downloadSavePath) {
        this.downloadSavePath = downloadSavePath;
    }

    /** 1 connecting, 2 downloading, 4 paused, 16 completed, 32 failed. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDownloadFinishedSize() {
        return downloadFinishedSize;
    }

    public long getDownloadTotalSize() {
        return downloadTotalSize;
    }
}
