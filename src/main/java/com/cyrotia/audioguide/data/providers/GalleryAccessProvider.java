package com.cyrotia.audioguide.data.providers;

import android.net.Uri;

import com.cyrotia.audioguide.AGApplication;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the user's own pictures and videos, given as a content/file uri or a file path.
 */
public class GalleryAccessProvider {

	public InputStream getInputStream(String name) throws IOException {
		if (name.startsWith("content:") || name.startsWith("file:")) {
			return AGApplication.getAppContext().getContentResolver().openInputStream(Uri.parse(name));
		}
		return new FileInputStream(name);
	}
}
