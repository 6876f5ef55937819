/*
 * Base for the app's screens. It puts a custom action-bar layout in place with a title text and
 * alignment, and offers switches for the up arrow and the logo. It also records in a static flag
 * that some subclass screen has been paused.
 */
package com.pelsavio.drtube.activity;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.pelsavio.drtube.R;

/**
 * all activities of "Dr.Tube for Family" should extend from OtgBaseActivity
 * , such that customized technique can be shared in the super class.
 */
public abstract class OtgBaseActivity extends AppCompatActivity {
    public static final String TAG = OtgBaseActivity.class.getSimpleName();
    /**
     * Shared by every subclass instance. It is set to true in onPause, and this class never sets
     * it back to false.
     */
    static boolean wasInBackground = false;

    /**
     * Uses an empty title, centered through the one-argument overload.
     */
    public void updateTitleBar() {
        updateTitleBar("");
    }

    /**
     * update title bar content
     *
     * @param title
     */
    public void updateTitleBar(String title) {
        updateTitleBar(title, Gravity.CENTER);
    }

    /**
     * Swaps the action bar to show only the custom view, with no elevation, the home icon shown
     * and the up arrow hidden. Callers that want the back arrow must call showBackKey afterwards.
     */
    public void updateTitleBar(String title, int gravity) {
        Log.d(TAG, "updateTitleBar: title=" + title);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        getSupportActionBar().setCustomView(R.layout.actionbar);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // The custom view exists only after setCustomView above, so this lookup must come after
        // it.
        TextView abTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.abTitle);
        abTitle.setText(title);
        abTitle.setGravity(gravity);
    }

    public void showBackKey(boolean visible) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(visible);
    }

    /**
     * The logo image is set whether visible is true or false; only its visibility changes.
     */
    public void showLogo(boolean visible) {
        getSupportActionBar().setDisplayShowHomeEnabled(visible);
        getSupportActionBar().setIcon(R.mipmap.img_logo);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wasInBackground = true;
    }
}
