/* Stand-in for Twitter Kit (twitter-core): sign-in is not rebuilt; the sign-in answers with the session that a run or a test sets, and a cancel when none is set. */
package com.twitter.sdk.android.core;

import android.content.Context;

public final class Twitter {
    /** The stand-in's sign-in needs no set-up. */
    public static void initialize(Context context) {
    }
}
