package com.cyrotia.utils.image;

import java.io.InputStream;

/**
 * Empty stream handed out when an image is not in the cache yet: it tells the caller to load the
 * image in the background instead of decoding this stream.
 */
public class CachedInputStream extends InputStream {

	@Override
	public int read() {
		return -1;
	}
}
