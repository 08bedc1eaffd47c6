/* Stand-in for the Facebook SDK (facebook-core, facebook-login): sign-in is not rebuilt; the sign-in answers with the account that a run or a test sets, and a cancel when none is set. */
package com.facebook;

import java.util.Date;

/** An access token of a signed-in account; the current one is kept for the whole process. */
public final class AccessToken {
    private static volatile AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Date expirationTime;

    public AccessToken(String token, String userId, Date expirationTime) {
        this.token = token;
        this.userId = userId;
        this.expirationTime = expirationTime;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public boolean isExpired() {
        return new Date().after(expirationTime);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
