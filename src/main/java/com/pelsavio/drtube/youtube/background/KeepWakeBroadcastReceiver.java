/*
 * Broadcast receiver that briefly wakes the screen: on receipt it creates a dim-screen wake lock
 * with ACQUIRE_CAUSES_WAKEUP, acquires it, and releases it within the same call.
 */
package com.pelsavio.drtube.youtube.background;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class KeepWakeBroadcastReceiver extends WakefulBroadcastReceiver {

    public static final String TAG = KeepWakeBroadcastReceiver.class.getSimpleName();

    private PowerManager.WakeLock screenWakeLock;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: ");

        // The lock is built and acquired only while the field is still null, but the release step
        // below runs on every receipt against whatever lock the field holds.
        if (screenWakeLock == null) {
            PowerManager pManager= (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            screenWakeLock=pManager.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK
                            |PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "ScreenLock tag from AlarmListener");

            Log.d(TAG, "onReceive: wakelock acquire");
            screenWakeLock.acquire();
        }

        if (screenWakeLock != null) {
            screenWakeLock.release();
            Log.d(TAG, "onReceive: wakelock release");
        }

    }
}
