package com.cyrotia.audioguide.ui.components.tasks;

public final class EventBusHolder {
	/**
	 * One instance for the whole process; every task in this package passes its ResultEvent to b
	 * on this same object.
	 */
	private static final com.f.a.b_2 bus = new com.f.a.b_2();
	public static com.f.a.b_2 getInstance() {
        return bus;
    }
}
