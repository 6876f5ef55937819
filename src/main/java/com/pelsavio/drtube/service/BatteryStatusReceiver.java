/*
 * Turns battery-changed broadcasts into a whole-number charge percentage. The value is kept in a
 * static field that other code reads.
 */
package com.pelsavio.drtube.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.pelsavio.drtube.Log;

public class BatteryStatusReceiver extends BroadcastReceiver {

    static final String TAG = "BroadcastReceiver";
    /**
     * Stays 0 until the first broadcast arrives with a present battery and both level and scale
     * extras.
     */
    public static int sBatteryPercentage;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e(TAG, "onReceive");
        //get battery info
        boolean isPresent = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
        if (isPresent) {
            //get battery percentage
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // -1 is the default for a missing extra, so a broadcast without level or scale keeps
            // the previous percentage.
            if (level != -1 && scale != -1) {
                // Divides as float, then truncates: level 45 on scale 50 gives 0.9, which becomes
                // 90.
                sBatteryPercentage = (int) ((level / (float) scale) * 100);
                Log.e(TAG, "sBatteryPercentage = " + sBatteryPercentage);
            }
        }

    }
}
