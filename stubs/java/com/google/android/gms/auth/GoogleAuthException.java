// Sign-in stand-in: replaces com.google.android.gms.auth.GoogleAuthException from play-services-auth-base (not used here).
package com.google.android.gms.auth;

/**
 * Thrown when no token can be issued for the requested account.
 */
public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
