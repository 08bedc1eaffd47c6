/*
 * Reads resources from the file system under a base path, as one link of the provider chain: a
 * missing file passes the lookup on to next. Names that already start with the device storage path
 * are opened as full paths. Other names resolve to basePath + type sub path + name.
 * getFileDescriptor builds on getInputStream and, when the chain returns an in-memory stream,
 * first copies it to a fixed temp file. setBasePath must be called before relative lookups,
 * because concatenating a null basePath puts the text "null" at the front of the path.
 */
package com.cyrotia.audioguide.data.providers;

import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.cyrotia.audioguide.data.ResourceType;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.utils.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Provider to perform access from external storage 
 */
public class ExternalAccessProvider extends AbstractAccessProviderChain {
	/**
	 * The type sub path and file name are appended directly, so this prefix must already carry its
	 * trailing separator; ExpansionAccessProvider's setBasePath call adds File.separator for this
	 * reason.
	 */
	private String basePath;
	/** Stream of the last descriptor handed out, held so that finalizing it does not close that descriptor. */
	private FileInputStream descriptorStream;
	
	protected String getBasePath() {
		return basePath;
	}

	@Override
	public FileDescriptor getFileDescriptor(ResourceType type,
			String resourceFileName) throws IOException {
		FileDescriptor expFileDescriptor = null;
		
		// The lookup goes through the whole chain, so the stream may come from this provider or
		// from a later one.
		InputStream ins = getInputStream(type, resourceFileName);
		
		FileInputStream fis = null;
		// A FileInputStream already has a descriptor. A null stream, or any stream type other than
		// the two checked here, gives a null result.
		if (ins instanceof FileInputStream) {
			fis = (FileInputStream)ins;
			
		} else if (ins instanceof ByteArrayInputStream) {
			
			String tempFileName = null;
			// Only Video and Audio have a temp file name; every other type returns null. Each call
			// reuses the same name, so a later call overwrites the file that an earlier descriptor
			// points to.
			if (ResourceType.Video == type) {
				tempFileName = Environment.getExternalStorageDirectory().toString() + File.separator + "Android"
						+ File.separator + "data" + File.separator + "com.cyrotia.audioguide" + File.separator
						+  "tempvideo.mp4";
			} else if (ResourceType.Audio == type) {
				tempFileName = Environment.getExternalStorageDirectory().toString() + File.separator + "Android"
						+ File.separator + "data" + File.separator + "com.cyrotia.audioguide" + File.separator
						+  "tempaudio.mp4";
			}
			
			if (null == tempFileName) return null;
			
			// we have to store this file after all
			CommonUtils.copyStream(ins, new FileOutputStream(tempFileName));
			
			// get filedescriptor now
			fis = new FileInputStream(tempFileName);
		}

		// descriptorStream is replaced on every call, so only the most recently returned
		// descriptor stays held by this provider.
		if (fis != null)
			expFileDescriptor = (descriptorStream = fis).getFD();				
	
		return expFileDescriptor;
	}

	@Override
	public InputStream getInputStream(ResourceType type, String resourceFileName) throws IOException {
		InputStream ins = null;
		if ((resourceFileName != null) && (!resourceFileName.isEmpty())) {
			try {
				DeviceUtils.getInstance();
				// This check lets callers pass either a relative resource name or a full path
				// under storage. For example, a name starting with the storage path is opened as
				// it is, and anything else is put under basePath.
				if (resourceFileName.startsWith("" + DeviceUtils.getStoragePath()))
					ins = new FileInputStream(resourceFileName);
				else
					ins = new FileInputStream(basePath + type.getSubPath() + resourceFileName);
			} catch (FileNotFoundException x) {
				// Chain to the next provider
				if (next != null) ins = next.getInputStream(type, resourceFileName);
			}
		}
		return ins;
	}
	
    @Override
    public InputStream getInputStream(ResourceType type, String resourceFileName, ImageView target) throws IOException {
		InputStream ins = null;
		if ((resourceFileName != null) && (!resourceFileName.isEmpty())) {
			try {
				DeviceUtils.getInstance();
				// The target view is not used for file access; it is only passed on when the file
				// is missing here.
				if (resourceFileName.startsWith("" + DeviceUtils.getStoragePath()))
					ins = new FileInputStream(resourceFileName);
				else
					ins = new FileInputStream(basePath + type.getSubPath() + resourceFileName);
			} catch (FileNotFoundException x) {
				// Chain to the next provider
				if (next != null) ins = next.getInputStream(type, resourceFileName,target);
			}
		}
		return ins;
    }


	@Override
	public InputStream getInputStream(ResourceType type,
			String resourceFileName, boolean isDedicatedContent)
			throws IOException {

	// isDedicatedContent does not change the file lookup; it only travels with a chained request.
	InputStream ins = null;
		if ((resourceFileName != null) && (!resourceFileName.isEmpty())) {
			try {
				DeviceUtils.getInstance();
				if (resourceFileName.startsWith("" + DeviceUtils.getStoragePath()))
					ins = new FileInputStream(resourceFileName);
				else
					ins = new FileInputStream(basePath + type.getSubPath() + resourceFileName);
			} catch (FileNotFoundException x) {
				// Chain to the next provider
				if (next != null) ins = next.getInputStream(type, resourceFileName, isDedicatedContent);
			}
		}
		return ins;

	}

	@Override
	public Uri getUri(ResourceType type, String resourceFileName) {
		// Always builds a file Uri from basePath, whether or not the file exists. Unlike the
		// stream methods, it neither checks for names already under the storage path nor chains to
		// next.
		return Uri.fromFile(new File(basePath + type.getSubPath() + resourceFileName));
	}
	
	/**
	 * Sets base path to external storage or expansion resources
	 * 
	 * @param basePath
	 */
    public void setBasePath(String basePath) {
    	this.basePath = basePath;
    } 

}
