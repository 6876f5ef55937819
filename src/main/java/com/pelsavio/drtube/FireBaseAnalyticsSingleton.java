/*
 * Holds one instance created eagerly when the class loads and returned by getInstance; the
 * constructor only writes a debug log line.
 */
package com.pelsavio.drtube;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FireBaseAnalyticsSingleton {
    public static final String TAG = "FireBaseAnalyticsSingleton";
    private static FireBaseAnalyticsSingleton ourInstance = new FireBaseAnalyticsSingleton();
    private FirebaseAnalytics mFirebaseAnalytics;

    public static FireBaseAnalyticsSingleton getInstance() {
        return ourInstance;
    }

    public FireBaseAnalyticsSingleton() {
        Log.d(TAG, "FireBaseAnalyticsSingleton: ");
    }
}
