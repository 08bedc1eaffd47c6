package com.cyrotia.audioguide.hardware;

/**
 * Start and stop producing audio.
 */
public interface AudioSource {
	/**
	 * Start the production of audio.
	 */
	void open();
	/**
	 * Stop the production of audio.
	 */
	void close();
}
