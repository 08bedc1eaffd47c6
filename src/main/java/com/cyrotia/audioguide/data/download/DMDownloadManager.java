/*
 * Backs ADownloadManager with the Android system DownloadManager: the provider query reads every
 * system row into an AGDownload, and startDownload decides whether to reuse a known entry, report
 * completion at once, or enqueue a system request. A download counts as complete on disk when its
 * target file exists and a system row for the same source has a matching total.
 * areDownloadsAppDataFinished reads progress back from AGDownload text. cleanSystemDM removes
 * system rows and deletes files whose text matches keywords.
 */
package com.cyrotia.audioguide.data.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyrotia.audioguide.hardware.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class simulates the android.app.DownloadManager simple download interface :
 * - if the file is already downloaded and some listener is attached, progress is 100%
 */
public class DMDownloadManager extends ADownloadManager {
	/**
	 * Built eagerly at class initialization. The constructor loads saved entries, so
	 * AppPreferences must be usable before this class is first touched.
	 */
	private static final DMDownloadManager instance = new DMDownloadManager();
	/**
	 * Caches the last result of areDownloadsAppDataFinished. Once it is true, that check returns
	 * true without looking at the map again.
	 */
	public boolean completed;
	private DMDownloadManager() {
		// The super constructor has already created the map and handler, so loading can fill the
		// map here.
		loadDownloadsFromPreferences();
    }

	public static DMDownloadManager getInstance() {
    	return instance;
    }

	/**
	 * Each call queries all system rows. If the chosen row's total is 2048 and the file holds 2048
	 * bytes, it returns true; a 1024-byte file gives false.
	 */
	private boolean isDownloadConsistent(IDownloadInfoProto download) {
		File downloadTarget = new File(download.getTargetUri());
		if (downloadTarget.exists()) {
			IDownload activeBySorceUri = getActiveBySorceUri(download.getSourceUri(), getDownloadsFromProvider());
			if (activeBySorceUri != null && activeBySorceUri.getTotal() == downloadTarget.length()) {
				//Found consistent download,already done
				return true;
			}
		}
		return false;
	}
	
    private static final String TAG = "DMDownloadManager";
    /**
     * Reads only the first row and returns null when the query matches nothing.
     */
    private AGDownload getDownloadFromSystemDM(DownloadManager.Query query) {
        DownloadManager downloadManager = DeviceUtils.getInstance().downloadManager;
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            AGDownload downloadfromCursor = getDownloadfromCursor(cursor);
            cursor.close();
            return downloadfromCursor;
        }
        return null;
    }

    private AGDownload getDownloadfromCursor(Cursor cursor) {
        String originalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
        String targetUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        long downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        // Status is mapped from the system code. The type is always TYPE_DM_DOWNLOAD and no
        // listener is set.
        IDownloadInfo.DownloadStatus status = calculateStatus(originalUri,cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)));

        
        return new AGDownload(id,targetUri,originalUri,status,total,downloaded,IDownload.DOWTYPE.TYPE_DM_DOWNLOAD);
    }
    
    /**
     * Turns every row into an AGDownload. A null or empty cursor gives an empty list.
     */
    private List<IDownload> getDownloadsMapFromSystemDM(DownloadManager.Query query) {
        DownloadManager downloadManager = DeviceUtils.getInstance().downloadManager;
        Cursor cursor = downloadManager.query(query);
        List<IDownload> result = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                result.add(getDownloadfromCursor(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
        	cursor.close();
        }
        return result;
    }

    private IDownload startSystemDownload(IDownloadInfoProto download) {
        IDownload dl = null;
		DownloadManager downloadManager = DeviceUtils.getInstance().downloadManager;
		File dest = new File(download.getTargetUri());
		 
		DownloadManager.Query query = new DownloadManager.Query();
		IDownload activeBySorceUri = getActiveBySorceUri(
				download.getSourceUri(), getDownloadsFromProvider());
		// If the target exists and any system row matches the source, that row is returned without
		// enqueuing. Unlike isDownloadConsistent, this check does not compare sizes.
		if (dest.exists() && activeBySorceUri != null ) {
			return activeBySorceUri;
		}
		
		Utils.createFolderForFile(download.getTargetUri());
		
		Uri destination = Uri.fromFile(dest);
		Uri source = Uri.parse(download.getSourceUri());
	
		
		DownloadManager.Request request = new DownloadManager.Request(source);
		request.setDestinationUri(destination);


		// Re-queries by the new id so the caller gets a fresh AGDownload. It is null if the row
		// cannot be read back.
		query.setFilterById(downloadManager.enqueue(request));
		dl = getDownloadFromSystemDM(query);
		
        return dl;
    }



	/**
	 * PAUSED maps to INPROGRESS, so a paused download counts as active in getActiveBySorceUri.
	 * FAILED and unknown codes give INVALID, which AGDownload.isFinished treats as finished.
	 */
	private IDownloadInfo.DownloadStatus calculateStatus(String uri, int statusCode) {
        IDownloadInfo.DownloadStatus status = IDownloadInfo.DownloadStatus.INVALID;
        switch (statusCode) {
        	case DownloadManager.STATUS_FAILED:
        		status = IDownloadInfo.DownloadStatus.INVALID;
        		break;
        	case DownloadManager.STATUS_PAUSED:case DownloadManager.STATUS_RUNNING:
        		status = IDownloadInfo.DownloadStatus.INPROGRESS;
        		break;
        	case DownloadManager.STATUS_PENDING:
        		status = IDownloadInfo.DownloadStatus.PENDING;
        		break;
        	case DownloadManager.STATUS_SUCCESSFUL:
        		status = IDownloadInfo.DownloadStatus.FINISHED;
        		break;
    		default:
    			break;
        }
        return status;
    }


    @Override
    protected IDownload makeDownload(IDownloadInfo downloadInfo) {
        return new AGDownload(downloadInfo);
    }

	@Override
	protected void sync(Context context) {
		
	}


	@Override
	protected String getPrefKey() {
		return "dm_downloads_set";
	}


	/**
	 * Each call runs an unfiltered query over every system row.
	 */
	@Override
	public List<IDownload> getDownloadsFromProvider() {
		
		return getDownloadsMapFromSystemDM(new DownloadManager.Query());
	}

 


	/**
     * Queued downloads are handled by the system DownloadManager.
     */
	public synchronized long startDownload(IDownloadInfoProto download, IDownloadListener listener) {
		// A known entry that is not FINISHED is merged and its id returned without consulting the
		// system. A FINISHED entry with no target, or with a consistent file, gets callbacks for
		// 100 and finished at once. Every other case falls through.
		IDownload downloadFromMap = findDownload(download.getSourceUri());
		//Download already exists
		if (downloadFromMap != null ) {
			if (listener != null) {
				downloadFromMap.setListener(listener);
			}
			//Not finished, listener can be assigned
			if (!downloadFromMap.getStatus().equals(IDownloadInfo.DownloadStatus.FINISHED)) {
				if (listener != null) {
					downloadFromMap.setListener(listener);
				}
				// Merging an entry that now has a listener starts the poller if it is idle.
				updateOrAddDownload(downloadFromMap);
				return downloadFromMap.getId();
			}
			//Finished and file consistent (or no target), report completion
			else if (download.getTargetUri() == null || isDownloadConsistent(download)) {
				if (listener != null) {
					listener.onDownloadProgressChanged(downloadFromMap,100);
					listener.onDownloadFinished(downloadFromMap);
				}
				return downloadFromMap.getId();		
			}
		} 
		//Missing or NOT consistent file, (re)start download
		if (download.getTargetUri() != null && !isDownloadConsistent(download)) {
			IDownload systemDownload = downloadFromMap;
			// Without a system DownloadManager, systemDownload stays the map entry, which may be
			// null; a null entry ends in return 0.
			if (DeviceUtils.getInstance().downloadManager != null) {
				systemDownload = startSystemDownload(download);
			}
			if (systemDownload != null) {
				if (listener != null) {
					systemDownload.setListener(listener);
				}
				updateOrAddDownload(systemDownload);
				return systemDownload.getId();
			} else {
				return 0;
			}
 
		}  else {
			// Reached when the target is null or the file is consistent with no known entry; it
			// answers from the system rows alone.
			IDownload activeBySorceUri = getActiveBySorceUri(download.getSourceUri(), getDownloadsFromProvider());
			if (activeBySorceUri == null) {
				return 0;
			}
			if (listener != null) {
				listener.onDownloadProgressChanged(activeBySorceUri,100);
				listener.onDownloadFinished(activeBySorceUri);
			}
			return activeBySorceUri.getId();		
		}
		
    }

	/**
	 * Checks only entries whose text contains "CyroTia-Mobile", ".mbtiles" or "_13-gh". Each
	 * needs downloaded and total above 0, progress 100 and a finished status. Any parse failure
	 * counts as not finished.
	 */
	boolean areDownloadsAppDataFinished() {
		// After one true result, later map changes are ignored.
		if (completed==true) return true;
		boolean appDataFinished = true;
		Collection<IDownload> values = getDownloads().values();
		try{
			for (IDownload download : values) {
				String string = download.toString();
				if (string.contains("CyroTia-Mobile")) {
					String[] split = string.split("::");
					// split[0] is downloaded and split[1] is total. For "500::1000::50::...", both
					// counts pass this check but the next one fails on 50 < 100.
					if (!(Long.parseLong(split[0]) > 0 && Long.parseLong(split[1]) > 0)) {
						appDataFinished = false;
						break;
					}
					if (Long.parseLong(split[0]) > 0 && Long.parseLong(split[1]) > 0 && Integer.parseInt(split[2]) < 100) {
						appDataFinished = false;
						break;
					}
					if (!download.isFinished()) {
						appDataFinished = false;
						break;
					}
				} else if (string.contains(".mbtiles")) {
					String[] split = string.split("::");
					if (!(Long.parseLong(split[0]) > 0 && Long.parseLong(split[1]) > 0)) {
						appDataFinished = false;
						break;
					}
					if (Long.parseLong(split[0]) > 0 && Long.parseLong(split[1]) > 0 && Integer.parseInt(split[2]) < 100) {
						appDataFinished = false;
						break;
					}
					if (!download.isFinished()) {
						appDataFinished = false;
						break;
					}
				} else if (string.contains("_13-gh")) {
					String[] split = string.split("::");
					if (!(Long.parseLong(split[0]) > 0 && Long.parseLong(split[1]) > 0)) {
						appDataFinished = false;
						break;
					}
					if (Long.parseLong(split[0]) > 0 && Long.parseLong(split[1]) > 0 && Integer.parseInt(split[2]) < 100) {
						appDataFinished = false;
						break;
					}
					if (!download.isFinished()) {
						appDataFinished = false;
						break;
					}
				}
			}
		}
		catch(Exception e){
			appDataFinished = false;
		}
		// Entries that contain none of the markers are skipped, so a map holding none of them
		// yields true.
		completed = appDataFinished;
		return appDataFinished;
	}
	
	/**
	 * Matches on the full path or row text. A keyword that occurs in a parent directory name
	 * therefore matches every entry under it, unless the text also contains allow.
	 */
	public void cleanSystemDM(List<String> keywords, String allow) {
		if (keywords == null || keywords.isEmpty()) {
			return;
		} 
		if (allow == null || allow.isEmpty()) {
			cleanSystemDM(keywords);
			return;
		}
		List<IDownload> allDownloads = getDownloadsMapFromSystemDM(new DownloadManager.Query());
		DownloadManager downloadManager = DeviceUtils.getInstance().downloadManager;
		int allDownloadsSize = allDownloads.size();
		
		if (allDownloadsSize > 0 ) {
			long [] downloads = new long[allDownloadsSize];
			int foundDownloaders = 0;
			for (IDownload dl : allDownloads) {
				for (String k : keywords) {
					// The break counts each row at most once, even when it matches several
					// keywords.
					if (dl.toString().contains(k) && !dl.toString().contains(allow)) {
						downloads[foundDownloaders] = dl.getId();
						foundDownloaders++;
						break;
					}
				}
				
			} 
			downloadManager.remove(downloads);
		}
		
		File dirDownloads = new File(DeviceUtils.getExternalPath());
		try {
			File[] listFiles = dirDownloads.listFiles();
			for (File f : listFiles) {
				for (String k : keywords) {
					try {
						// Each file has its own try, so one failure does not stop the scan. A
						// directory is tried up to three times, since deleteDirectory fails while
						// anything is left inside.
						if (f.toString().contains(k) && !f.toString().contains(allow)) {
							if (f.isDirectory()) { //try RF
								if (!deleteDirectory(f)) {
									if (!deleteDirectory(f)) {
										deleteDirectory(f);
									}
								}
							} else {
								f.delete();
							}
						}
					}
					catch(Exception e){
						
					}
				}
			}
		}
		catch(Exception e){
			
		}
		File dataDir = new File(DeviceUtils.getStoragePath());
		try {
		File[] foundFiles = dataDir.listFiles();
			for (File f : foundFiles) {
				for (String k : keywords) {
					try{
						if (f.toString().contains(k) && !f.toString().contains(allow)) {
							if (f.isDirectory()) { //try RF
								if (!deleteDirectory(f)) {
									if (!deleteDirectory(f)) {
										deleteDirectory(f);
									}
								}
							} else {
								f.delete();
							}
						}
					}
					catch(Exception e){
						
					}
				}
			}
		}
		catch(Exception e){
			
		}
	}
	
	/**
	 * Same as the public overload but without the allow filter. A single try wraps each directory
	 * scan, so one exception ends the scan of that directory.
	 */
	private void cleanSystemDM(List<String> keywords) {
		if (keywords == null || keywords.isEmpty()) {
			return;
		} 
		List<IDownload> allDownloads = getDownloadsMapFromSystemDM(new DownloadManager.Query());
		DownloadManager downloadManager = DeviceUtils.getInstance().downloadManager;
		int allDownloadsSize = allDownloads.size();
		
		if (allDownloadsSize > 0 ) {
			long [] downloads = new long[allDownloadsSize];
			int foundDownloaders = 0;
			for (IDownload dl : allDownloads) {
				for (String k : keywords) {
					if (dl.toString().contains(k)) {
						downloads[foundDownloaders] = dl.getId();
						foundDownloaders++;
						break;
					}
				}
				
			} 
			downloadManager.remove(downloads);
		}
		
		File dirDownloads = new File(DeviceUtils.getExternalPath());
		try {
			File[] listFiles = dirDownloads.listFiles();
			for (File f : listFiles) {
				for (String k : keywords) {
					if (f.toString().contains(k)) {
						if (f.isDirectory()) { //try RF
							if (!deleteDirectory(f)) {
								if (!deleteDirectory(f)) {
									deleteDirectory(f);
								}
							}
						} else {
							f.delete();
						}
					}
				}
			}
		}
		catch(Exception e){
			
		}
		File dataDir = new File(DeviceUtils.getStoragePath());
		try {
			File[] foundFiles = dataDir.listFiles();
			for (File f : foundFiles) {
				for (String k : keywords) {
					if (f.toString().contains(k)) {
						if (f.isDirectory()) { //try RF
							if (!deleteDirectory(f)) {
								if (!deleteDirectory(f)) {
									deleteDirectory(f);
								}
							}
						} else {
							f.delete();
						}
					}
				}
			}
		}
		catch(Exception e){
			
		}
	}
	
	/**
	 * Deletes depth first, recursing into subdirectories. Failures among the children are ignored,
	 * and the result is only whether the path itself was removed.
	 */
	private static boolean deleteDirectory(File path) { 
		try{
		    if( path.exists() && path.listFiles() != null ) { 
		      File[] files = path.listFiles(); 
		      for(int i=0; i<files.length; i++) { 
		         if(files[i].isDirectory()) { 
		           deleteDirectory(files[i]); 
		         } 
		         else { 
		           files[i].delete(); 
		         } 
		      } 
		    }
		}
		catch(Exception e){
			
		}
		return(path.delete()); 
		
	  }
}
