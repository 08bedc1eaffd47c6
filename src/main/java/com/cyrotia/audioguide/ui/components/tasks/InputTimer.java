/*
 * Holds a millisecond timestamp that SearchWordTask compares with the current time.
 */
package com.cyrotia.audioguide.ui.components.tasks;

public final class InputTimer {	
	public long timestamp;
}
