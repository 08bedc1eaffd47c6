/* Stand-in for Twitter Kit (twitter-core): sign-in is not rebuilt; the sign-in answers with the session that a run or a test sets, and a cancel when none is set. */
package com.twitter.sdk.android.core;

/** An OAuth 1.0a user token and its secret. */
public class TwitterAuthToken {
    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
