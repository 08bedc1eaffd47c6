package com.cyrotia.audioguide.ui.components.tasks;

public final class EventBusHolder {
	/**
	 * One instance for the whole process; every task in this package passes its ResultEvent to post
	 * on this same object.
	 */
	private static final com.squareup.otto.Bus bus = new com.squareup.otto.Bus();
	public static com.squareup.otto.Bus getInstance() {
        return bus;
    }
}
