/* Stand-in for the Play Core in-app update library: the app is not installed from a store here, so no update is ever offered. */
package com.google.android.play.core.install;

public class InstallState {
    private final int installStatus;

    public InstallState(int installStatus) {
        this.installStatus = installStatus;
    }

    public int installStatus() {
        return installStatus;
    }
}
