/*
 * Keeps an in-memory map of downloads keyed by source URI and keeps it current by polling a
 * provider supplied by a subclass. A subclass also supplies the preferences key, the provider
 * query and a factory that loadDownloadsFromPreferences uses to rebuild the map from saved
 * strings. Adding an entry that carries a listener starts a poller on the main looper. Each tick
 * merges provider rows into the map through updateOrAddDownload and tells listeners about changed
 * entries. It then reposts itself every 5 seconds until the finish check passes or no entry has a
 * listener.
 */
package com.cyrotia.audioguide.data.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyrotia.audioguide.AppPreferences;

import java.util.concurrent.ConcurrentHashMap;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ADownloadManager {

	/**
	 * Holds at most one entry per source URI. A later add for the same URI merges into the stored
	 * object, so callers holding that object keep seeing updates.
	 */
	private final ConcurrentHashMap<String,IDownload> downloads;
	/**
	 * True while polling should continue. Once killDownloadsUpdater clears it, the next queued
	 * tick returns without reposting, which ends the chain.
	 */
	private boolean runAndRestartProgressUpdater;
	private final Runnable progressUpdater;
	private final Handler progressHandler;
	/**
	 * Pause between retry attempts in updateDownloads and notifyListeners. It is separate from the
	 * 5-second delay between poll ticks.
	 */
	private final static long UPDATE_TIMEOUT = 1*1000L; 

	protected abstract String getPrefKey();

	protected abstract List<IDownload> getDownloadsFromProvider();

	protected abstract void sync(Context context);

	protected abstract IDownload makeDownload(IDownloadInfo downloadInfo);
	
    public ADownloadManager() {
        super();
        downloads = new ConcurrentHashMap<String,IDownload>();
        runAndRestartProgressUpdater = false;

        // Bound to the main looper, so every tick, including provider queries and listener
        // callbacks, runs on the main thread.
        progressHandler = new Handler(Looper.getMainLooper());
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                if (runAndRestartProgressUpdater) {
                    updateDownloads();
                    notifyListeners(true);
                    // areDownloadsFinished consults DMDownloadManager whatever the subclass is, so
                    // polling stops on that singleton's check.
                    if (areDownloadsFinished()) {
                        killDownloadsUpdater();
                    } else {
                        progressHandler.postDelayed(progressUpdater, 5 * 1000L);
                    }
                }
                
            }
        };
    }
	
    public void init(Context context) {
        sync(context);
    }
    
    public void updateOrAddDownload(IDownload download) {
        ConcurrentHashMap<String,IDownload> downloads = getDownloads();
        // Computed before the map changes. The poller therefore starts only when it was idle and
        // the incoming object has a listener; an add without a listener never starts it.
        boolean startUpdaterPostponed = !isDownloadUpdaterRunning() && download.getListener() != null;
        
        if (!downloads.containsKey(download.getSourceUri())) {
            downloads.put(download.getSourceUri(), download);
        } else {
            IDownload downloadSaved = downloads.get(download.getSourceUri());
            
            // The stored object keeps its identity and only its data is copied. A null listener on
            // the incoming object leaves the saved listener in place.
            downloadSaved.setInfo(download);
            
            if (download.getListener() != null) {
                downloadSaved.setListener(download.getListener());
            }
        }
        
        saveDownloadsIntoPreferences();
        
        if (startUpdaterPostponed) {
            startDownloadsUpdater();
        }
    }
    
    public IDownload findDownload(String sourceUri) {
        return getDownloads().get(sourceUri);
    }
    /**
     * Retries until the provider query succeeds, sleeping UPDATE_TIMEOUT (1000 ms) between tries
     * with no retry limit. Each sleep holds the calling thread. On the main looper a failed query
     * is not retried here; the next poll tick tries again.
     */
    protected void updateDownloads()  {
        while (true) {
            try {
                updateDownloadsInternally();
                break;
            } catch (Exception e) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    break;
                }
                try {
                    Thread.sleep(UPDATE_TIMEOUT);
                } catch (InterruptedException e1) {
                }
            }
        }
    }
    
    private void startDownloadsUpdater() {
        runAndRestartProgressUpdater = true;
        // Dropping any pending tick first keeps a single chain. Without this, a second start while
        // a tick is queued would run two chains.
        progressHandler.removeCallbacks(progressUpdater);
        progressHandler.post(progressUpdater);
    }

    private void killDownloadsUpdater() {
        runAndRestartProgressUpdater = false;
    }
    
    private boolean isDownloadUpdaterRunning() {
        return runAndRestartProgressUpdater;
    }


    /**
     * First marks map entries missing from the provider list as FINISHED; the match uses the
     * list's contains, so it rests on IDownload equality. Then it merges one chosen provider row
     * per source URI into the map.
     */
    private void updateDownloadsInternally() {
        List<IDownload> allDownloads = getDownloadsFromProvider();
        
        for (IDownload download : getDownloads().values()) {
            if (!allDownloads.contains(download)) {
                download.setStatus(IDownloadInfo.DownloadStatus.FINISHED);
            }
        }
        
        for (IDownload download : allDownloads) {
            IDownload notFinished = getActiveBySorceUri(download.getSourceUri(),allDownloads);
            if (notFinished != null) {
                updateOrAddDownload(notFinished);
            } 
        }
    }
    
    
    /**
     * Returns the first INPROGRESS row for the URI, otherwise the last matching row of any other
     * status, otherwise null. For example, [A PENDING, A FINISHED] gives the FINISHED row, and [A
     * FINISHED, A INPROGRESS] gives the INPROGRESS row.
     */
    IDownload getActiveBySorceUri(String sourceUri, List<IDownload> allDownloads) {
        IDownload result = null;
        for (IDownload download : allDownloads) {
            if (download.getSourceUri().equals(sourceUri)) {
                if (download.getStatus().equals(IDownloadInfo.DownloadStatus.INPROGRESS)) {
                    return download;
                } else {
                    result = download;
                }
            }
        }
        return result;
    }
    
    /**
     * Unlike updateDownloads, this retries on every thread, the main thread included, sleeping
     * UPDATE_TIMEOUT between attempts until notifyListenersInternal completes without an
     * exception.
     */
    protected void notifyListeners(boolean kill) {
        while (true) {
            try {
                notifyListenersInternal(kill);
                break;
            } catch (Exception e) {
                try {
                    Thread.sleep(UPDATE_TIMEOUT);
                } catch (InterruptedException e1) {
                }
            }
        }
    }
    
    /**
     * Returns the live map itself, so a caller's clear or put acts on the manager directly.
     */
    public ConcurrentHashMap<String,IDownload> getDownloads() {
        return downloads;
    }

    private void notifyListenersInternal(boolean kill) {
        boolean foundDownloads = false;
        for (IDownload download : getDownloads().values()) {
            IDownloadListener listener = download.getListener();
            if (listener != null) {
                foundDownloads = true;
                // Passing false reads the flag without clearing it, so an entry that stays marked
                // is reported again on every tick.
                if (download.isJustChanged(false)) {
                    listener.onDownloadProgressChanged(download, download.getProgress());
                    if (download.getProgress() == 100 || download.getStatus().equals(IDownloadInfo.DownloadStatus.FINISHED)) {
                        listener.onDownloadFinished(download);
                    }
                }
            }    
        }
        
        // Only the poller passes kill as true; it stops polling once no entry in the map holds a
        // listener.
        if (kill && !foundDownloads) {
            killDownloadsUpdater();
        }
    }
    
    public boolean areDownloadsFinished() {
        return DMDownloadManager.getInstance().areDownloadsAppDataFinished();

    }
    


    /**
     * Clears the map, then re-adds each saved string through DownloadInfo(String) and
     * makeDownload. A missing key yields an empty set and so an empty map.
     */
    public void loadDownloadsFromPreferences() {
        AppPreferences prefs = AppPreferences.getInstance();
        String prefKey = getPrefKey();
        Set<String> dms = prefs.preferences.getStringSet(prefKey, new HashSet<String>());
        getDownloads().clear();
        for (String downloadString : dms) {
             IDownloadInfo downloadInfo = new DownloadInfo(downloadString);
             updateOrAddDownload(makeDownload(downloadInfo));
        }
    }

    private void saveDownloadsIntoPreferences() {
    }
}
