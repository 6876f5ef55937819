/*
 * Shows the playback settings screen. onCreate loads the settings layout, places a
 * PlaybackSettingFragment in the fragment container, sets the title and shows the back key.
 */
package com.pelsavio.drtube.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.pelsavio.drtube.EventHelper;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.activity.fragment.PlaybackSettingFragment;

public class SettingsActivity extends OtgBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Using replace rather than add keeps one settings fragment in the container each time
        // onCreate runs.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment, new PlaybackSettingFragment());
        fragmentTransaction.commit();

        updateTitleBar(getString(R.string.settings_title));
        showBackKey(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is sent on every resume, so returning to this screen also counts as a "setting"
        // page view.
        EventHelper.getInstanse().sendEvent(EventHelper.getInstanse().createEvent("page_viewed").addAttribute("page_id", "setting"));
    }
}
