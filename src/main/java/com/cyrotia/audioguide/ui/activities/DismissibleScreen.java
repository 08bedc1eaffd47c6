/*
 * Contract for screens that can report whether they are dismissible and dismiss themselves.
 */
package com.cyrotia.audioguide.ui.activities;

public interface DismissibleScreen {
	boolean isDismissible();
	void dismiss();
}
