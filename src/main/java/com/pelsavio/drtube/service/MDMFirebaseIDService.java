/*
 * Receives each refreshed Firebase instance-ID token and saves it through SharedPrefHelper.
 * Nothing is sent over the network here.
 */
package com.pelsavio.drtube.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.pelsavio.drtube.Log;
import com.pelsavio.drtube.SharedPrefHelper;

public class MDMFirebaseIDService extends FirebaseInstanceIdService {

    static final String TAG = "MDMFirebaseIDService";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        // Saving the token locally is the whole of the registration step.
        SharedPrefHelper.setToken(token);
    }
}
