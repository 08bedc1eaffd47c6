/*
 * Converts dp values to pixels using the system display density.
 */
package com.cyrotia.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class DisplayUtils {

	public static int dpToPx(float dp) {
		DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		// Scale is densityDpi over the 160 dpi baseline, so at 480 dpi 10 dp gives 10 × 3 = 30 px,
		// rounded to the nearest pixel.
		int px = Math.round(dp * ( (float)displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT ));       
		return px;
	}
}
