package com.cyrotia.audioguide.data.download;

/**
 * What to download: a remote source, the local target and the downloader type.
 */
public interface IDownloadInfoProto {

    IDownload.DOWTYPE getType();

    String getTargetUri();

    String getSourceUri();
}
