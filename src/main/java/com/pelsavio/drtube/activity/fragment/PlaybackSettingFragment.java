package com.pelsavio.drtube.activity.fragment;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.pelsavio.drtube.R;
import com.pelsavio.drtube.SharedPrefHelper;

/**
 * Playback settings, hosted by SettingsActivity: keep playing in the background with the screen
 * off (read by TestManager.isIsScreenOffPausePlayer).
 */
public class PlaybackSettingFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.playback_setting_preferences);
        CheckBoxPreference prefBackgroundPlay = (CheckBoxPreference) findPreference("prefBackgroundPlay");
        prefBackgroundPlay.setChecked(SharedPrefHelper.getBackgroundPlayEnable());
        prefBackgroundPlay.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPrefHelper.setBackgroundPlayEnable((Boolean) newValue);
                return true;
            }
        });
    }
}
