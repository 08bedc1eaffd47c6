package com.cyrotia.audioguide.ui.activities;

import android.graphics.drawable.Drawable;

/**
 * Provides a drawable image.
 */
public interface DrawableProvider {
	/**
	 * Returns the drawable this object provides.
	 */
	Drawable getDrawable2();
}
