/*
 * Holds one process-wide wake lock for playback: getsInstance lazily creates the shared instance,
 * setWakeMode builds the lock at a chosen PowerManager level, and stayAwake acquires or releases
 * it. setWakeMode must run first, because stayAwake does nothing while no lock exists.
 */
package com.pelsavio.drtube.youtube.background;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.util.Log;

public class TubePowerManager {
    public static final String TAG = TubePowerManager.class.getSimpleName();
    private static TubePowerManager sInstance;

    private PowerManager.WakeLock mWakeLock;

    public static TubePowerManager getsInstance() {
        if (sInstance == null) {
            sInstance = new TubePowerManager();
        }
        return sInstance;
    }

    @SuppressLint("Wakelock")
    public void setWakeMode(Context context, int mode) {
        Log.d(TAG, "setWakeMode: mode="+mode);
        // Records whether the old lock was held, so that changing the mode while awake leaves the
        // new lock held too.
        boolean washeld = false;

        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                washeld = true;
                mWakeLock.release();
            }
            mWakeLock = null;
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(mode|PowerManager.ON_AFTER_RELEASE, MediaPlayer.class.getName());
        // The lock is not reference-counted, so a single release frees it however many times it
        // was acquired.
        mWakeLock.setReferenceCounted(false);

        if (washeld) {
            Log.d(TAG, "setWakeMode: acquire isHeld=" + mWakeLock.isHeld());
            mWakeLock.acquire();
        }
    }

    public void stayAwake(boolean awake) {
        if(mWakeLock == null)
            return;

        Log.d(TAG, "stayAwake: awake="+awake+" isHeld="+mWakeLock.isHeld());
        if (mWakeLock != null) {
            // Checking isHeld stops repeated calls with the same flag from acquiring or releasing
            // twice.
            if (awake && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
                Log.d(TAG, "stayAwake: acquire");
            } else if (!awake && mWakeLock.isHeld()) {
                mWakeLock.release();
                Log.d(TAG, "stayAwake: release");
            }
        }
    }

}
