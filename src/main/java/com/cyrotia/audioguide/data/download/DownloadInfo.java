package com.cyrotia.audioguide.data.download;

/**
 * Stored download record. toString gives "id::target::source::type::status", which the
 * String constructor reads back; a missing target is stored as "null".
 */
public class DownloadInfo implements IDownloadInfo {

    private static final String SEPARATOR = "::";

    private final long id;
    private final String targetUri;
    private final String sourceUri;
    private final IDownload.DOWTYPE type;
    protected DownloadStatus status;

    public DownloadInfo(long id, String targetUri, String sourceUri, IDownload.DOWTYPE type, DownloadStatus status) {
        this.id = id;
        this.targetUri = targetUri;
        this.sourceUri = sourceUri;
        this.type = type;
        this.status = status;
    }

    public DownloadInfo(String stored) {
        String[] parts = stored.split(SEPARATOR);
        this.id = Long.parseLong(parts[0]);
        this.targetUri = "null".equals(parts[1]) ? null : parts[1];
        this.sourceUri = parts[2];
        this.type = IDownload.DOWTYPE.valueOf(parts[3]);
        this.status = DownloadStatus.valueOf(parts[4]);
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getTargetUri() {
        return targetUri;
    }

    @Override
    public String getSourceUri() {
        return sourceUri;
    }

    @Override
    public IDownload.DOWTYPE getType() {
        return type;
    }

    @Override
    public DownloadStatus getStatus() {
        return status;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    /**
     * Two records of the same downloader id and source are the same download.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DownloadInfo)) {
            return false;
        }
        DownloadInfo other = (DownloadInfo) o;
        return id == other.id && (sourceUri == null ? other.sourceUri == null : sourceUri.equals(other.sourceUri));
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32)) * 31 + (sourceUri == null ? 0 : sourceUri.hashCode());
    }

    @Override
    public String toString() {
        return id + SEPARATOR + targetUri + SEPARATOR + sourceUri + SEPARATOR + type + SEPARATOR + status;
    }
}
