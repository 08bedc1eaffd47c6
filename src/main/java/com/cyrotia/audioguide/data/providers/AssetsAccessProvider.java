/*
 * Serves resources from the application's AssetManager as one link of a provider chain. When a
 * lookup throws FileNotFoundException, the same request goes to next, if it is set, so later
 * providers act as fallbacks. Other IOExceptions reach the caller without chaining. The asset
 * manager is fetched once in the constructor. Stream lookups prefix the resource type's sub path,
 * while descriptor lookup passes the name unchanged to openNonAssetFd.
 */
package com.cyrotia.audioguide.data.providers;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.Uri;
import android.widget.ImageView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.ResourceType;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Provides access to assets content (usually located in assets directory)
 */
public class AssetsAccessProvider extends AbstractAccessProviderChain {
	private AssetManager assetManager;
	
	public AssetsAccessProvider() {
		assetManager = AGApplication.getInstance().getAssets(); // App assets manager 
	}
	
	@Override
	public FileDescriptor getFileDescriptor(ResourceType type, String resourceFileName) throws IOException {
		FileDescriptor fd = null;
		
		// Unlike the stream methods, there is no null or empty check here and no type.getSubPath()
		// prefix; the name goes to openNonAssetFd exactly as given.
		try {
			// Get file descriptor of the resource
			AssetFileDescriptor afd = assetManager.openNonAssetFd(resourceFileName);  
			fd = afd.getFileDescriptor();
		} catch (FileNotFoundException x) {
			// Chain to the next provider
			if (next != null) fd = next.getFileDescriptor(type, resourceFileName);
		}
		return fd;
	}

    @Override
    public InputStream getInputStream(ResourceType type, String resourceFileName) throws IOException {
		InputStream ins = null;
		// A null or empty name returns null at once, without asking this provider or any later
		// one.
		if ((resourceFileName != null) && (!resourceFileName.isEmpty())) {
			try {
				ins = assetManager.open(type.getSubPath() + resourceFileName);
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
				// The target view plays no part in opening the asset; it is only handed on when
				// the request is chained.
				ins = assetManager.open(type.getSubPath() + resourceFileName);
			} catch (FileNotFoundException x) {
				// Chain to the next provider
				if (next != null) ins = next.getInputStream(type, resourceFileName, target);
			}
		}
		return ins;
    }

	@Override
	public InputStream getInputStream(ResourceType type, String resourceFileName,
			boolean isDedicatedContent) throws IOException {
		InputStream ins = null;
		if ((resourceFileName != null) && (!resourceFileName.isEmpty())) {
			try {
				// isDedicatedContent has no effect on the asset lookup itself; it is only
				// forwarded to the next provider.
				ins = assetManager.open(type.getSubPath() + resourceFileName);
			} catch (FileNotFoundException x) {
				// Chain to the next provider
				if (next != null) ins = next.getInputStream(type, resourceFileName, isDedicatedContent);
			}
		}
		return ins;
	}

    /**
     * Always returns null because assetManager has no Uri-approach to deal with resources
     */
	@Override
	public Uri getUri(ResourceType type, String resourceFileName) {
		return null;
	}
}
