package com.pelsavio.drtube;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Plays the device's memory figures: Robolectric reports 0 bytes available unless a test sets
 * them, and Application sizes its image cache from availMem. Registered in robolectric.properties.
 */
@Implements(ActivityManager.class)
public class ShadowDeviceActivityManager extends ShadowActivityManager {

    @Implementation(maxSdk = 33)
    @Override
    protected void getMemoryInfo(ActivityManager.MemoryInfo outInfo) {
        super.getMemoryInfo(outInfo);
        fill(outInfo);
    }

    @Implementation(minSdk = 34, methodName = "getMemoryInfo")
    @Override
    protected void getMemoryInfoU(ActivityManager.MemoryInfo outInfo) {
        super.getMemoryInfoU(outInfo);
        fill(outInfo);
    }

    private static void fill(ActivityManager.MemoryInfo outInfo) {
        if (outInfo.totalMem == 0) {
            outInfo.totalMem = 2048L * 1024 * 1024;
            outInfo.availMem = 700L * 1024 * 1024;
            outInfo.threshold = 128L * 1024 * 1024;
        }
    }
}
