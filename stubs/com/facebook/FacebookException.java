/* Stand-in for the Facebook SDK (facebook-core, facebook-login): sign-in is not rebuilt; the sign-in answers with the account that a run or a test sets, and a cancel when none is set. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
