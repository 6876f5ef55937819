// Sign-in stand-in: replaces com.google.android.gms.auth.GooglePlayServicesAvailabilityException from play-services-auth-base (not used here).
package com.google.android.gms.auth;

import android.content.Intent;

/**
 * A recoverable auth failure caused by the state of Google Play services on the device.
 */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
