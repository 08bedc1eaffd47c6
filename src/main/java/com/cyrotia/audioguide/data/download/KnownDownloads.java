package com.cyrotia.audioguide.data.download;

/**
 * A download the app knows by name, handed to AGDownloadManager.download.
 */
public interface KnownDownloads {

    IDownloadInfoProto getDownloadInfoProto();
}
