package com.cyrotia.audioguide.data.download;

/**
 * A known download: its proto plus the downloader's id and status.
 */
public interface IDownloadInfo extends IDownloadInfoProto {

    enum DownloadStatus {
        PENDING, INPROGRESS, FINISHED, INVALID
    }

    long getId();

    DownloadStatus getStatus();
}
