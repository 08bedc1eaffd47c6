/* Stand-in for Twitter Kit (twitter-core): sign-in is not rebuilt; the sign-in answers with the session that a run or a test sets, and a cancel when none is set. */
package com.twitter.sdk.android.core;

/** A signed-in account's session. */
public class TwitterSession {
    private final TwitterAuthToken authToken;

    public TwitterSession(TwitterAuthToken authToken) {
        this.authToken = authToken;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}
