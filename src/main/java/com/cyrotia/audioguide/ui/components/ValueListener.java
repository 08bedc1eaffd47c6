/*
 * Callback that receives a float each time a value changes.
 */
package com.cyrotia.audioguide.ui.components;

public interface ValueListener {
    void onValueChanged(float value);
}
