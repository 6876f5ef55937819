/*
 * Logs the data payload of each incoming Firebase message. Messages with an empty data map, such
 * as notification-only ones, are ignored.
 */
package com.pelsavio.drtube.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelsavio.drtube.Log;

public class MDMFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            if (remoteMessage.getData().containsKey("command")) {
                // commands are not handled
            }
        }
    }
}
