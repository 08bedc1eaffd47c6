/*
 * Singleton facade that wraps a download request in an IDownloadInfoProto and routes it by type to
 * the matching manager.
 */
package com.cyrotia.audioguide.data.download;

import android.content.Context;

public class AGDownloadManager {

    private static AGDownloadManager instance = new AGDownloadManager();

    private AGDownloadManager() {
    }

    public static AGDownloadManager getInstance() {
    	return instance;
    }

    /**
     * Clears only the in-memory map of DMDownloadManager; system downloads and files are left
     * alone.
     */
    public void clearAllDownload() {
        DMDownloadManager.getInstance().getDownloads().clear();
    }
    
    public void init(Context context) {
    }
    
    public synchronized long download(IDownloadInfoProto downloadInfo,IDownloadListener listener) {
        long downloadId = 0;
        // Only TYPE_DM_DOWNLOAD is routed. Any other type returns id 0 and starts nothing.
        switch (downloadInfo.getType()) {
            case TYPE_DM_DOWNLOAD:
                downloadId = DMDownloadManager.getInstance().startDownload(downloadInfo,listener);
                break;
        }
        
        return downloadId;
    }
    
    public void download(IDownload.DOWTYPE type, String sourceUri, String targetUri, IDownloadListener listener) {
        // Argument order differs: this method takes source then target, but DownloadInfoProto
        // receives target then source.
        download(new DownloadInfoProto(type,targetUri,sourceUri),listener);
    }

    
    public void download(KnownDownloads dl,IDownloadListener listener) {
    	download(dl.getDownloadInfoProto(), listener);
    }
    
    public void showAllDownloads() {
        
        for (IDownload download : DMDownloadManager.getInstance().getDownloadsFromProvider()) {
            
        };

    }


}
