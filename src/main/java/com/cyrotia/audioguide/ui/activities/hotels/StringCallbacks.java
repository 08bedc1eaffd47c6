/*
 * Callback for a plain string event, alongside the inherited view-and-string callback.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

public interface StringCallbacks extends ViewStringCallbacks {
    void onStringEvent(String string);
}
