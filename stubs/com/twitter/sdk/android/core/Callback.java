/* Stand-in for Twitter Kit (twitter-core): sign-in is not rebuilt; the sign-in answers with the session that a run or a test sets, and a cancel when none is set. */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
