// Sign-in stand-in: replaces com.google.android.gms.auth.UserRecoverableAuthException from play-services-auth-base (not used here).
package com.google.android.gms.auth;

import android.content.Intent;

/**
 * An auth failure the user can resolve through the activity that getIntent() starts.
 */
public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
