/* Stand-in for the Facebook SDK (facebook-core, facebook-login): sign-in is not rebuilt; the sign-in answers with the account that a run or a test sets, and a cancel when none is set. */
package com.facebook;

import android.content.Context;

/** Keeps the application context that the SDK is initialised with. */
public final class FacebookSdk {
    private static volatile Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
