/*
 * An unbound service that turns start intents into full-screen activities: a lock screen, a
 * phone-only screen or a block screen. Each start command is matched case-insensitively against
 * the action strings. In the lock and phone-only cases it first broadcasts the unlock action, then
 * launches the activity in a new task kept out of recents. MainService starts it with the lock
 * action.
 */
package com.pelsavio.drtube.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelsavio.drtube.Log;
import com.pelsavio.drtube.activity.BlockScreenActivity;
import com.pelsavio.drtube.activity.LockScreenActivity;
import com.pelsavio.drtube.activity.PhoneOnlyActivity;

public class BlockScreenService extends Service {

    static final String TAG = "BlockScreenService";

    public static final String ACTION_BLOCK_SCREEN = "com.pelsavio.androidmdm.BLOCK_SCREEN";
    public static final String ACTION_LOCK_SCREEN = "com.pelsavio.androidmdm.LOCK_SCREEN";
    public static final String ACTION_PHONEONLY_SCREEN = "com.pelsavio.androidmdm.PHONEONLY_SCREEN";
    public static final String ACTION_PINLOCK_SCREEN = "com.pelsavio.androidmdm.PINLOCK_SCREEN";
    public static final String ACTION_UNLOCK_SCREEN = "com.pelsavio.androidmdm.UNLOCK_SCREEN";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "onTaskRemoved()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Because of the sticky return, the system can restart the service with a null intent, so
        // null intents and null actions are skipped.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equalsIgnoreCase(ACTION_LOCK_SCREEN)) {
                Log.d(TAG, "start LockScreenActivity");
                // The unlock action is broadcast before the lock screen launches; the block case
                // below sends none.
                sendBroadcast(new Intent(ACTION_UNLOCK_SCREEN));

                Intent mainIntent = new Intent(this, LockScreenActivity.class);
                // NEW_TASK is required to start an activity from a service context. CLEAR_TOP
                // closes any activities above an existing instance in that task instead of
                // stacking them.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(mainIntent);

            } else if (intent.getAction().equalsIgnoreCase(ACTION_PHONEONLY_SCREEN)) {
                Log.d(TAG, "start PhoneOnlyActivity");
                sendBroadcast(new Intent(ACTION_UNLOCK_SCREEN));

                Intent mainIntent = new Intent(this, PhoneOnlyActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(mainIntent);

            } else if (intent.getAction().equalsIgnoreCase(ACTION_BLOCK_SCREEN)) {
                Log.d(TAG, "start BlockScreenActivity");

                Intent mainIntent = new Intent(this, BlockScreenActivity.class);
                // Unlike the two cases above, this path sends no unlock broadcast and omits
                // CLEAR_TOP.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(mainIntent);
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, passing a null
        // intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind()");
        // Returning null makes the service start-only; clients that bind get no interface.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
    }
}
