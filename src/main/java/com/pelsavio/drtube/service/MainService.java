/*
 * A long-running unbound service that registers a battery receiver and checks the location
 * permission every ten minutes while an account is set. Start intents carry status-change actions,
 * but only the lock action does anything: it is forwarded to BlockScreenService as a lock-screen
 * command. Removing the app's task stops the periodic check but leaves the receiver registered.
 * onDestroy undoes both the check and the receiver registration.
 */
package com.pelsavio.drtube.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.pelsavio.drtube.Log;
import com.pelsavio.drtube.Permission;
import com.pelsavio.drtube.SharedPrefHelper;

public class MainService extends Service {
    static final String TAG = "MainService";

    public static final String ACTION_CHANGE_STATUS_PARENT = "com.pelsavio.androidmdm.CHANGE_STATUS_PARENT";
    public static final String ACTION_CHANGE_STATUS_CHILD = "com.pelsavio.androidmdm.CHANGE_STATUS_CHILD";
    public static final String ACTION_CHANGE_STATUS_LOCK = "com.pelsavio.androidmdm.CHANGE_STATUS_LOCK";

    /**
     * Milliseconds: 600000 ms is ten minutes between checks.
     */
    private static final int CHECK_INTERVAL = 600000;
    private BatteryStatusReceiver batteryStatusReceiver;
    /**
     * Created when the service is constructed, so it posts to that thread's looper, which is the
     * main one for services.
     */
    private Handler mStatusCheckerHanlder = new Handler();
    private Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            // Skips the check until an account has been saved.
            if (!SharedPrefHelper.getAccount().isEmpty()) {
                Permission.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            // The runnable re-posts itself, so the check repeats until removeCallbacks is called.
            // It is first posted from onCreate.
            mStatusCheckerHanlder.postDelayed(mStatusChecker, CHECK_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
        batteryStatusReceiver = new BatteryStatusReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state at once and then every change. Each delivery updates
        // BatteryStatusReceiver's static percentage.
        registerReceiver(batteryStatusReceiver, intentFilter);

        /* Check the location permission every 600 seconds.*/
        mStatusCheckerHanlder.postDelayed(mStatusChecker, CHECK_INTERVAL);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "onTaskRemoved()");

        /* Stop the periodic permission check.*/
        mStatusCheckerHanlder.removeCallbacks(mStatusChecker);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");

        if (intent == null || intent.getAction() == null) {
            Log.d(TAG, "Intent or Action is null");
            // Returns sticky here too, matching the normal return, so the system keeps restarting
            // the service.
            return START_STICKY;
        }

        if (intent.getAction().equalsIgnoreCase(ACTION_CHANGE_STATUS_PARENT) ||
                intent.getAction().equalsIgnoreCase(ACTION_CHANGE_STATUS_CHILD)) {
            // parent and child status changes need no action here
        } else if (intent.getAction().equalsIgnoreCase(ACTION_CHANGE_STATUS_LOCK)) {
            Log.d(TAG, "call LockScreenService");

            Intent mainIntent = new Intent(this, BlockScreenService.class);
            mainIntent.setAction(BlockScreenService.ACTION_LOCK_SCREEN);
            // Hands the lock to BlockScreenService rather than launching an activity from this
            // service.
            startService(mainIntent);
        } else {
            Log.d(TAG, "Action not found : " + intent.getAction());
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind()");
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        mStatusCheckerHanlder.removeCallbacks(mStatusChecker);
        // Matches the single registration in onCreate. Unregistering a receiver that is not
        // registered throws, so this must run exactly once per onCreate.
        unregisterReceiver(batteryStatusReceiver);
        super.onDestroy();
    }
}
