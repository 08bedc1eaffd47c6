/*
 * Carries one message string that the tasks post on the shared event bus.
 */
package com.cyrotia.audioguide.ui.components.tasks;

public final class ResultEvent {
	public String message;
	public ResultEvent(String _msg) {
		message = _msg;
	}
}
