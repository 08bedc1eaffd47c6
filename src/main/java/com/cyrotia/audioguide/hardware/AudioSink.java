package com.cyrotia.audioguide.hardware;

/**
 * Sink for operating audio.
 */
public interface AudioSink {
	/**
	 * Start the operation.
	 */
	void start();
	/**
	 * Stop the operation.
	 */
	void stop();
}
