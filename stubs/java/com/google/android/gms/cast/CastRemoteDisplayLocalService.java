// Stand-in for Play services' CastRemoteDisplayLocalService (old obfuscated play-services-cast, not served in this form): only the members NotificationSettingsTask and RemoteDisplayStopListener call.
package com.google.android.gms.cast;

import android.app.Service;
import android.util.Log;
import android.view.Display;

public abstract class CastRemoteDisplayLocalService extends Service {

    private static final String TAG = "CastRemoteDisplayLocalService";

    private NotificationSettings mNotificationSettings;
    private Display mDisplay;

    public static class NotificationSettings {
    }

    /** Takes the notification settings to use. */
    static void access$6600(CastRemoteDisplayLocalService service, NotificationSettings settings) {
        service.mNotificationSettings = settings;
    }

    /** Sets the remote display; null clears it. */
    static void access$7500(CastRemoteDisplayLocalService service, Display display) {
        service.mDisplay = display;
    }

    /** Logs a message of the service. */
    void zzdo(String message) {
        Log.d(TAG, message);
    }
}
