/*
 * Callback interface that receives one event of a chosen UiEvent subtype.
 */
package com.cyrotia.audioguide.ui.event;

/**
 * Обработчик события
 */
public interface EventHandler<T extends UiEvent> {
	public void handle(T event);
}
