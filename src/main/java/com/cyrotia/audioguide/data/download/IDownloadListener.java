package com.cyrotia.audioguide.data.download;

public interface IDownloadListener {

    void onDownloadFinished(IDownload download);

    void onDownloadProgressChanged(IDownload download, int progressInPercents);
}
