// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served): records each event in memory and in the log (tag "FirebaseAnalytics").
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Every logged event is kept in order and written as one log line, e.g.
 * "logEvent #3: search {item_id=direct}". A run reads them back from the log (ShadowLog in tests).
 */
public final class FirebaseAnalytics {

    public static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics sInstance;

    private final List<String> mEvents = new ArrayList<String>();

    public static final class Event {
        public static final String SEARCH = "search";
    }

    public static final class Param {
        public static final String ITEM_ID = "item_id";
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder event = new StringBuilder(name).append(" {");
        if (params != null) {
            String sep = "";
            for (String key : new TreeSet<String>(params.keySet())) {
                event.append(sep).append(key).append('=').append(params.get(key));
                sep = ", ";
            }
        }
        event.append('}');
        int number;
        synchronized (mEvents) {
            mEvents.add(event.toString());
            number = mEvents.size();
        }
        Log.i(TAG, "logEvent #" + number + ": " + event);
    }
}
