package com.cyrotia.audioguide.data.providers;

import android.net.Uri;
import android.widget.ImageView;

import com.cyrotia.audioguide.data.ResourceType;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

/**
 * Access to resources of a kind by name, from one kind of storage.
 */
public interface IResourceAccessProvider {

	FileDescriptor getFileDescriptor(ResourceType type, String resourceFileName) throws IOException;

	InputStream getInputStream(ResourceType type, String resourceFileName) throws IOException;

	InputStream getInputStream(ResourceType type, String resourceFileName, ImageView target) throws IOException;

	InputStream getInputStream(ResourceType type, String resourceFileName, boolean isDedicatedContent) throws IOException;

	Uri getUri(ResourceType type, String resourceFileName);
}
