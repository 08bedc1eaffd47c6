/* Stand-in for the Play Core in-app update library: the app is not installed from a store here, so no update is ever offered. */
package com.google.android.play.core.install.model;

public final class AppUpdateType {
    public static final int FLEXIBLE = 0;
    public static final int IMMEDIATE = 1;
}
