package com.cyrotia.audioguide.data.download;

public class DownloadInfoProto implements IDownloadInfoProto {

    private final IDownload.DOWTYPE type;
    private final String targetUri;
    private final String sourceUri;

    public DownloadInfoProto(IDownload.DOWTYPE type, String targetUri, String sourceUri) {
        this.type = type;
        this.targetUri = targetUri;
        this.sourceUri = sourceUri;
    }

    @Override
    public IDownload.DOWTYPE getType() {
        return type;
    }

    @Override
    public String getTargetUri() {
        return targetUri;
    }

    @Override
    public String getSourceUri() {
        return sourceUri;
    }
}
