/*
 * Shows a full-screen blocking layout with the action bar hidden and reports a page_viewed event
 * for removeProtectionPage when created. It consumes the back button, so back does not close it.
 */
package com.pelsavio.drtube.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pelsavio.drtube.EventHelper;
import com.pelsavio.drtube.R;

public class BlockScreenActivity extends AppCompatActivity {
    static final String TAG = "BlockScreenActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block);
        getSupportActionBar().hide();
        EventHelper.getInstanse().sendEvent(EventHelper.getInstanse().createEvent("page_viewed").addAttribute("page_id", "removeProtectionPage"));
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }
}
