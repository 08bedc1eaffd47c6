/* Stand-in for the Facebook SDK (facebook-core, facebook-login): sign-in is not rebuilt; the sign-in answers with the account that a run or a test sets, and a cancel when none is set. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
