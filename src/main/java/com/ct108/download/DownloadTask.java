/*
 * Holds one game download's fixed id and silent flag next to its changing status and its finished
 * and total sizes, which callers update through the setters. The class does no range check of its
 * own, so keeping the finished size within the total is up to the callers that set them.
 */
package com.ct108.download;

/**
 * A game download. The id is the game's package name. Silent tasks run without showing on the
 * home page.
 */
public class DownloadTask {
    private final String id;
    private final boolean isSilent;
    private int status;
    private long downloadFinishedSize;
    private long downloadTotalSize;

    /**
     * id and isSilent cannot change after this; status and both sizes start at 0 until their
     * setters run.
     */
    public DownloadTask(String id, boolean isSilent) {
        this.id = id;
        this.isSilent = isSilent;
    }

    public String getId() {
        return id;
    }

    public boolean getIsSilent() {
        return isSilent;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDownloadFinishedSize() {
        return downloadFinishedSize;
    }

    public void setDownloadFinishedSize(long downloadFinishedSize) {
        this.downloadFinishedSize = downloadFinishedSize;
    }

    public long getDownloadTotalSize() {
        return downloadTotalSize;
    }

    public void setDownloadTotalSize(long downloadTotalSize) {
        this.downloadTotalSize = downloadTotalSize;
    }
}
