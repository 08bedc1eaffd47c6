/* Stand-in for the Facebook SDK (facebook-core, facebook-login): sign-in is not rebuilt; the sign-in answers with the account that a run or a test sets, and a cancel when none is set. */
package com.facebook;

import android.content.Intent;

/** Routes activity results to the sign-in callbacks; the stand-in's sign-in answers at once, so no result is pending. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
