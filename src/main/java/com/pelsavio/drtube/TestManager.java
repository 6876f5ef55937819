/*
 * Holds test-time switches: a lazily created singleton that resets two stored flags, an optional
 * jump to YoutubeEntryActivity, and a screen-off pause check.
 */
package com.pelsavio.drtube;

import android.content.Context;
import android.content.Intent;

import com.pelsavio.drtube.activity.YoutubeEntryActivity;

public class TestManager {
    public static final String TAG = TestManager.class.getSimpleName();

    private static TestManager sInstance;

    private static boolean isGotoYoutubeViewer = false;

    public static boolean isEnableBackgroundPlayer = true;

    public static boolean isEnableLocationHelper = true;

    public static TestManager getsInstance() {
        Log.d(TAG, "getsInstance: isGotoYoutubeViewer=" + isGotoYoutubeViewer);
        if (sInstance == null) {
            sInstance = new TestManager();
            // Runs only on first creation in a process: beta flag off, protected dialog marked
            // shown.
            SharedPrefHelper.setIsBetaUser(false);
            SharedPrefHelper.setIsShownProtectedDialog(true);

        }
        return sInstance;
    }

    public void goToPage(Context context) {
        Log.d(TAG, "goToPage: ");
        if (isGotoYoutubeViewer) {
            Intent intent = new Intent(context, YoutubeEntryActivity.class);
            // NEW_TASK with CLEAR_TASK replaces the current task, making the activity its root.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    public static boolean isIsScreenOffPausePlayer() {
        // True unless background play was enabled; its stored default is false.
        return !SharedPrefHelper.getBackgroundPlayEnable();
    }


}
