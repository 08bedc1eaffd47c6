/* Stand-in for Twitter Kit (twitter-core): sign-in is not rebuilt; the sign-in answers with the session that a run or a test sets, and a cancel when none is set. */
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * The sign-in button. A click signs in at once with the session set by {@link #setSignInAnswer} and hands it to
 * the callback; with none set the callback gets the failure that a canceled sign-in gives.
 */
public class TwitterLoginButton extends Button {
    private static volatile TwitterSession signInAnswer;

    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
    }

    /** Sets the session that the following sign-ins answer with; null makes them cancel. */
    public static void setSignInAnswer(TwitterSession session) {
        signInAnswer = session;
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    /** The sign-in has already answered, so no result is pending. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void logIn() {
        if (callback == null) return;
        TwitterSession session = signInAnswer;
        if (session == null) {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
            return;
        }
        callback.success(new Result<>(session));
    }
}
