/* Stand-in for the Play Core in-app update library: the app is not installed from a store here, so no update is ever offered. */
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

/** Always "no update available"; no update type is allowed. */
public class AppUpdateInfo {
    public int updateAvailability() {
        return UpdateAvailability.UPDATE_NOT_AVAILABLE;
    }

    public boolean isUpdateTypeAllowed(int type) {
        return false;
    }
}
