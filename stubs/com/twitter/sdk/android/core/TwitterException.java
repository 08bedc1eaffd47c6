/* Stand-in for Twitter Kit (twitter-core): sign-in is not rebuilt; the sign-in answers with the session that a run or a test sets, and a cancel when none is set. */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
