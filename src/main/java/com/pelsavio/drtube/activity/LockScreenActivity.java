/*
 * Full-screen lock page shown while bed time is on. It greets the user by the stored name and
 * cannot be left with the back key. It leaves when resumed with bed time off, going to the entry
 * page, or when an unlock broadcast arrives, going to the home screen. The receiver is registered
 * in onCreate and unregistered in onDestroy, so it lives as long as the activity.
 */
package com.pelsavio.drtube.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.pelsavio.drtube.Log;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.SharedPrefHelper;

/**
 * Locked Screen when BedTime status is active.
 */
public class LockScreenActivity extends AppCompatActivity {

    static final String TAG = "LockScreenActivity";
    private TextView tvDesc;
    private UnlockReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock2);
        getSupportActionBar().hide();

        tvDesc = (TextView) findViewById(R.id.tvDesc);
        // The lock_desc string is used as a format pattern, with the stored name filling its
        // placeholder.
        tvDesc.setText(String.format(getString(R.string.lock_desc), SharedPrefHelper.getName()));

        IntentFilter intentFilter = new IntentFilter("com.pelsavio.androidmdm.UNLOCK_SCREEN");
        receiver = new UnlockReceiver();
        // Passing a permission means only senders that hold it can deliver this broadcast to the
        // receiver.
        registerReceiver(receiver, intentFilter, "com.pelsavio.drtube.permission.UNLOCK_SCREEN", null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so clearing bed time while the page is in the background
        // releases the lock the next time it comes to the front.
        if (SharedPrefHelper.isBedTime() == false) {
            finish();
            startActivity(new Intent(this, YoutubeEntryActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        // Balances registerReceiver in onCreate; it must run before super.onDestroy while the
        // receiver is still registered.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    class UnlockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // unlock
            Log.e(TAG, "UnlockReceiver");
            String action = intent.getAction();
            // The filter has only this one action, so in practice this check always passes for
            // broadcasts the filter lets through.
            if (action.equals("com.pelsavio.androidmdm.UNLOCK_SCREEN")) {
                // go to the home screen
                Intent i;
                i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                // NEW_TASK lets the home screen open as its own task instead of stacking on top of
                // the lock page.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LockScreenActivity.this.startActivity(i);

                LockScreenActivity.this.finish();
            }

        }
    }

    /**
     * Left empty so the back key does nothing while the screen is locked.
     */
    @Override
    public void onBackPressed() {
        // disable it.
    }
}
