/*
 * Stand-in for a small holder class of an unserved helper library: keeps one dialog.
 */
package com.dialog;

import android.app.Dialog;

public class DialogHolder {
    public Dialog dialog;
}
