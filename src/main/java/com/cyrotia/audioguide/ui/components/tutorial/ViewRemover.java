/*
 * Static helpers for taking views and layout listeners down without failing on a missing manager
 * or an older API level.
 */
package com.cyrotia.audioguide.ui.components.tutorial;

import android.os.Build;
import android.view.View;
import android.view.ViewManager;
import android.view.ViewTreeObserver;

final class ViewRemover {

    static void removeViewSafely(ViewManager viewManager, View view) {
        if (viewManager == null) {
            return;
        }

        // Any exception from removeView is swallowed, so removing a view that is not attached
        // leaves things as they were.
        try {
            viewManager.removeView(view);
        } catch (Exception exc) {
            // ignore
        }
    }

    @SuppressWarnings("deprecation")
    static void removeLayoutListener(ViewTreeObserver viewTreeObserver, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // JELLY_BEAN (API 16) and later use the renamed method. Older versions call the deprecated
        // name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            viewTreeObserver.removeOnGlobalLayoutListener(listener);
        } else {
            viewTreeObserver.removeGlobalOnLayoutListener(listener);
        }
    }

}
