/* Stand-in for the Facebook SDK (facebook-core, facebook-login): sign-in is not rebuilt; the sign-in answers with the account that a run or a test sets, and a cancel when none is set. */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

/**
 * The sign-in button. A click signs in at once with the account set by {@link #setSignInAnswer}: it becomes the
 * current access token and the callback gets it; with none set the callback gets a cancel.
 */
public class LoginButton extends Button {
    private static volatile AccessToken signInAnswer;

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
    }

    /** Sets the account that the following sign-ins answer with; null makes them cancel. */
    public static void setSignInAnswer(AccessToken accessToken) {
        signInAnswer = accessToken;
    }

    /** The stand-in's sign-in grants no permissions. */
    public void setPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void logIn() {
        if (callback == null) return;
        AccessToken accessToken = signInAnswer;
        if (accessToken == null) {
            callback.onCancel();
            return;
        }
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
    }
}
