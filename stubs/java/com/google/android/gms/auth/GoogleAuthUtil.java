// Sign-in stand-in: replaces com.google.android.gms.auth.GoogleAuthUtil from play-services-auth-base (not used here); issues the local tokens that standin.YouTubeServer accepts.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

/**
 * Plays the part of Play services' token service for GoogleAccountCredential. A token is issued
 * only for a Google account that exists in the device's AccountManager, and it is the plain text
 * "standin-token." + account name (no secret), which the local YouTube stand-in server maps back
 * to that account.
 */
public final class GoogleAuthUtil {

    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    private static final String TOKEN_PREFIX = "standin-token.";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        if (accountName != null) {
            for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
                if (accountName.equals(account.name)) {
                    return TOKEN_PREFIX + account.name;
                }
            }
        }
        throw new GoogleAuthException("BadUsername");
    }

    public static void clearToken(Context context, String token) throws IOException, GoogleAuthException {
        AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
    }
}
