package com.quaravex.nitro.download;

/**
 * Progress of the download of one article. The downloader posts the same instance again after
 * each update.
 */
public class FileDownloadingProgressEvent {

    private int progress;
    private final String articleId;
    private final long totalSize;
    private long currentSize;

    public FileDownloadingProgressEvent(int progress, String articleId, long totalSize, long currentSize) {
        this.progress = progress;
        this.articleId = articleId;
        this.totalSize = totalSize;
        this.currentSize = currentSize;
    }

    /**
     * Percent, 0 to 100.
     */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }
}
