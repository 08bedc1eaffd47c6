package com.cyrotia.audioguide.ui.event;

/**
 * Событие сообщает об изменении состояния подключения к сети
 */
public class ConnectionEvent implements UiEvent {
	public static enum ConnectionState {
		CONNECTED, NOT_CONNECTED
	}

	private ConnectionState state;

	public ConnectionEvent(ConnectionState state) {
		this.state = state;
	}

	/**
	 * A null state given to the constructor makes this throw NullPointerException.
	 */
	public final boolean isConnected() {
		return state.equals(ConnectionState.CONNECTED);
	}
}
