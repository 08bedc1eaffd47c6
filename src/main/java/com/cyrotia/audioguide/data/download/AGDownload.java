/*
 * Holds one download's byte counts and listener on top of DownloadInfo, and derives a 0 to 100
 * progress from them through DownloadCalculator.progressFromBytes. A justChanged flag goes up
 * whenever the total or downloaded count changes, and the manager's notify pass reads it.
 * ratchetProgress remembers the highest progress computed so far. toString puts
 * downloaded::total::progress:: in front of the DownloadInfo text, and other classes split that
 * text on "::" to read the numbers.
 */
package com.cyrotia.audioguide.data.download;

public class AGDownload extends DownloadInfo implements IDownload {
    
    private static final String TAG = "AGDownload";
    private IDownloadListener listener;
    private int ratchetProgress;
    private long downloaded;
    private long total;
    private boolean justChanged;

    /**
     * Starts with total Long.MAX_VALUE and downloaded 0, so progress is 0 (0*100/MAX = 0) until
     * setInfo merges real counts.
     */
    public AGDownload(IDownloadInfo info) {
        this(info.getId(),info.getTargetUri(),info.getSourceUri(),info.getStatus(),Long.MAX_VALUE,0,info.getType());
    }
    
    
    public AGDownload(long id, String targetUri, String sourceUri, 
            DownloadStatus downloadStatus, long total, long downloaded, DOWTYPE type) {
        super(id,targetUri,sourceUri,type,downloadStatus);
        // Fields are zeroed before the setters run so the setters compare against 0. justChanged
        // starts true anyway, so a new object always reads as changed.
        this.ratchetProgress = 0;
        this.downloaded = 0;
        this.total = 0;
        this.justChanged = true;
        setTotal(total);
        setDownloaded(downloaded);
    }

    public AGDownload(String targetUri, String sourceUri, DownloadStatus downloadStatus, long total,
            long downloaded, DOWTYPE type) {
        this(-1,targetUri,sourceUri, downloadStatus,total,downloaded,type);
    }

    private void setDownloaded(long downloaded) {
        if (this.downloaded != downloaded) {
            justChanged = true;
        }
        this.downloaded = downloaded;
    }
    
    private void setTotal(long total) {
        if (this.total != total) {
            justChanged = true;
        }
        this.total = total;
    }
    
    @Override
    public long getDownloaded() {
       return downloaded;
    }
  


    @Override
    public IDownloadListener getListener() {
        return listener;
    }

    @Override
    public int getMaximumProgress() {
        //Force ratchet calculation
        getProgress();
        return ratchetProgress;
    }
    @Override
    public int getProgress() {
        // Returns the current value but keeps the highest one seen. If progress was 60 and a
        // larger total drops it to 40, this returns 40 while getMaximumProgress still gives 60.
        int progress = DownloadCalculator.progressFromBytes(getTotal(), getDownloaded());
        if (ratchetProgress < progress) {
            ratchetProgress = progress;
        }
        return progress; 
    }

    @Override
    public boolean isJustChanged(boolean reset) {
        boolean result = justChanged;
        if (reset) {
            justChanged = false;
        }
        return result;
    }
    
    @Override
    public long getTotal() {
        return total;
    }

    @Override
    public boolean isFinished() {
        // Any status other than INPROGRESS or PENDING, such as INVALID, counts as finished.
        if (!status.equals(DownloadStatus.INPROGRESS) && !status.equals(DownloadStatus.PENDING)) {
            return true;
        }
        return false;
    }

    @Override
    public void setInfo(IDownload download) {
        // Casts the argument to AGDownload, so any other IDownload type throws ClassCastException.
        // The explicit downloaded value is applied last, so it wins over the total that
        // setStatus(FINISHED) copies into downloaded.
        this.setTotal(download.getTotal());
        this.setStatus(download.getStatus());
        this.setDownloaded(((AGDownload)download).getDownloaded());;
    }


    @Override
    public boolean unRegisterListener(IDownloadListener listener) {
        return false;
    }

    @Override
    public void setListener(IDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean registerListener(IDownloadListener listener) {
        return false;
    }


    @Override
    public void setStatus(DownloadStatus status) {
        // Forces downloaded up to total, so progress reads 100. With total 0, progressFromBytes
        // still returns 0.
        if (status == DownloadStatus.FINISHED) {
            setDownloaded(this.getTotal());
        }
        super.setStatus(status);
    }
    
    @Override
    public String toString() {
        // This text is parsed by DMDownloadManager and DownloadCalculator, which rely on the order
        // downloaded, total, progress.
        return getDownloaded() + "::" + getTotal() + "::" + getProgress() + "::" + super.toString();
    }
}
