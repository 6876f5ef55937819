/*
 * Lock page shown while phone-only mode is on; only the call button is offered. Pressing it logs a
 * click event and opens the dialer. Like the bed-time lock, it leaves when resumed with the mode
 * off, going to the entry page, or when a permission-guarded unlock broadcast arrives, going to
 * the home screen. The back key is disabled.
 */
package com.pelsavio.drtube.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.drtube.EventHelper;
import com.pelsavio.drtube.Log;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.SharedPrefHelper;

/**
 * Locked Screen when phone-only status is active.
 */
public class PhoneOnlyActivity extends AppCompatActivity {

    static final String TAG = "PhoneOnlyActivity";
    private TextView tvDesc;
    private RelativeLayout rlPhoneButton;
    private UnlockReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_only);
        getSupportActionBar().hide();

        tvDesc = (TextView) findViewById(R.id.tvDesc);
        // phone_only_desc is a format pattern filled with the stored user name.
        tvDesc.setText(String.format(getString(R.string.phone_only_desc), SharedPrefHelper.getName()));

        rlPhoneButton = (RelativeLayout) findViewById(R.id.rlPhoneButton);
        rlPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the click as an item_clicked event with the page and button ids before
                // opening the dialer.
                EventHelper.getInstanse().sendEvent(
                        EventHelper.getInstanse().createEvent("item_clicked")
                                .addAttribute("page_id",
                                        "justAPhonePage")
                                .addAttribute("item_id", "btnCall"));

                // ACTION_DIAL with no number opens an empty dialer and places no call itself.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        IntentFilter intentFilter = new IntentFilter("com.pelsavio.androidmdm.UNLOCK_SCREEN");
        receiver = new UnlockReceiver();
        // Only senders holding this permission can deliver the unlock broadcast.
        registerReceiver(receiver, intentFilter, "com.pelsavio.drtube.permission.UNLOCK_SCREEN", null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so turning phone-only mode off releases this page the next time
        // it comes to the front.
        if (SharedPrefHelper.isPhoneOnly() == false) {
            finish();
            startActivity(new Intent(this, YoutubeEntryActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        // Must pair with the registration in onCreate before the activity is torn down.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    class UnlockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // unlock
            Log.e(TAG, "UnlockReceiver");
            String action = intent.getAction();
            // The filter admits only this action, so this check matches every broadcast that
            // arrives.
            if (action.equals("com.pelsavio.androidmdm.UNLOCK_SCREEN")) {
                // go to the home screen
                Intent i;
                // Same home-screen exit as the bed-time lock. NEW_TASK launches home as its own
                // task.
                i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PhoneOnlyActivity.this.startActivity(i);

                PhoneOnlyActivity.this.finish();
            }

        }
    }

    /**
     * Left empty so the back key cannot leave phone-only mode.
     */
    @Override
    public void onBackPressed() {
        // disable it.
    }
}
