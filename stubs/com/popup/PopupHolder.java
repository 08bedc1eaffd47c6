/*
 * Stand-in for a small holder class of an unserved helper library: keeps one popup window.
 */
package com.popup;

import android.widget.PopupWindow;

public class PopupHolder {
    public PopupWindow window;
}
