package com.cyrotia.audioguide.data.providers;

import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import crash.log.AppLog;

import java.io.File;

/**
 * Extension of ExternalAccessProvider, but uses a mounted obb file
 * (instead of regular file structure within path supplied on setBasePath)
 */
public class ExpansionAccessProvider extends ExternalAccessProvider {
	private StorageManager storage;

	// callback to update the reference to opened obb file
	private OnObbStateChangeListener obbStateChangeListener = new OnObbStateChangeListener() {
	    @Override
	    public void onObbStateChange(String path, int state) {
	    	switch (state) {
	    	case OnObbStateChangeListener.MOUNTED: // success
					// The trailing separator matters because paths are built as base path plus
					// sub-path plus name. Any other state only logs and leaves the base path
					// unchanged.
					setBasePath(storage.getMountedObbPath(path) + File.separator);
				break;
			default: AppLog.wtf("Fatal","Failed to mount obb file. state: " + state);
	    	}
	    }
	};	

}
