// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served): fetches values from <drtube.stubs.data or stubs/data>/remote_config.properties.
package com.google.firebase.remoteconfig;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * fetch reads the file and holds its values as "fetched"; activateFetched makes them active;
 * getString reads the active values ("" when absent). As in the real service, a fetch within
 * cacheExpirationSeconds of the last successful one reuses what is held instead of reading again.
 * The task completes at once: failed when the file cannot be read, its listeners run on the main
 * looper.
 */
public class FirebaseRemoteConfig {

    public static final String TAG = "FirebaseRemoteConfig";
    public static final String FILE_NAME = "remote_config.properties";

    private static FirebaseRemoteConfig sInstance;

    private FirebaseRemoteConfigSettings mSettings =
            new FirebaseRemoteConfigSettings.Builder().build();
    private Properties mFetched;
    private Properties mActive = new Properties();
    private long mLastFetchMillis = -1;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        mSettings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo() {
            @Override
            public FirebaseRemoteConfigSettings getConfigSettings() {
                synchronized (FirebaseRemoteConfig.this) {
                    return mSettings;
                }
            }
        };
    }

    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        long now = SystemClock.elapsedRealtime();
        if (mLastFetchMillis >= 0 && now - mLastFetchMillis < cacheExpirationSeconds * 1000) {
            Log.i(TAG, "fetch: cached values are younger than " + cacheExpirationSeconds + " s");
            return Tasks.forResult(null);
        }
        File file = new File(System.getProperty("drtube.stubs.data", "stubs/data"), FILE_NAME);
        Properties values = new Properties();
        try {
            Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            try {
                values.load(reader);
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "fetch: cannot read " + file.getAbsolutePath() + ": " + e);
            return Tasks.forException(e);
        }
        mFetched = values;
        mLastFetchMillis = now;
        Log.i(TAG, "fetch: " + values.size() + " values from " + file.getPath());
        return Tasks.forResult(null);
    }

    /** Returns true when fetched values were made active, false when nothing new was fetched. */
    public synchronized boolean activateFetched() {
        if (mFetched == null) {
            return false;
        }
        mActive = mFetched;
        mFetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        return mActive.getProperty(key, "");
    }
}
