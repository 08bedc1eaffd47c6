package com.cyrotia.audioguide.data.download;

/**
 * A download with byte counts, progress and a listener.
 */
public interface IDownload extends IDownloadInfo {

    enum DOWTYPE {
        TYPE_DM_DOWNLOAD
    }

    long getDownloaded();

    long getTotal();

    int getProgress();

    int getMaximumProgress();

    boolean isFinished();

    /**
     * Whether the counts changed since the flag was last reset; reset clears it.
     */
    boolean isJustChanged(boolean reset);

    void setInfo(IDownload download);

    void setStatus(DownloadStatus status);

    IDownloadListener getListener();

    void setListener(IDownloadListener listener);

    boolean registerListener(IDownloadListener listener);

    boolean unRegisterListener(IDownloadListener listener);
}
