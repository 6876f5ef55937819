/*
 * Builds the settings screen from a preference XML resource and attaches a handler to each entry.
 * The about, survey and rate entries each open their own activity. The feedback entry writes
 * device details and a capped copy of the app log into files under the app's log folder, zips them
 * and attaches the zip to an email intent aimed at Gmail when it is installed. The help checkbox
 * mirrors a flag kept in SharedPrefHelper. The host activity must be a YoutubeEntryActivity,
 * because onCreate casts it to update the title bar and back key.
 */
package com.pelsavio.drtube.activity.fragment;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;

import com.pelsavio.drtube.EventHelper;
import com.pelsavio.drtube.Global;
import com.pelsavio.drtube.Log;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.SharedPrefHelper;
import com.pelsavio.drtube.Utils;
import com.pelsavio.drtube.activity.AboutPageActivity;
import com.pelsavio.drtube.activity.InAppSurveyActivity;
import com.pelsavio.drtube.activity.RateDialogActivity;
import com.pelsavio.drtube.activity.YoutubeEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class SettingFragment extends android.preference.PreferenceFragment {
    public static final String TAG = "SettingFragment";

    private Preference prefAbout;
    private Preference prefSurvey;
    private Preference prefRate;
    private Preference prefFeedback;
    private CheckBoxPreference preHelp;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.fragment_setting_preferences);
        // Each key looked up here must exist in the preference XML, otherwise findPreference
        // returns null and the following listener call throws.
        prefAbout = findPreference("prefAbout");
        prefAbout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intentSetting = new Intent(getActivity(), AboutPageActivity.class);
                startActivity(intentSetting);

                // Logs the click as an analytics event tagged with this page and item after the
                // about screen has been launched.
                EventHelper.getInstanse().sendEvent(
                        EventHelper.getInstanse().createEvent("item_clicked")
                                .addAttribute("page_id", "setting")
                                .addAttribute("item_id", "btnAbout"));

                return false;
            }
        });
        prefSurvey = findPreference("prefSurvey");
        prefSurvey.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intentSurvey = new Intent(getActivity(), InAppSurveyActivity.class);
                startActivity(intentSurvey);

                return false;
            }
        });
        prefRate = findPreference("prefRate");
        prefRate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intentRateDialog = new Intent(getActivity(), RateDialogActivity.class);
                // The extra tells RateDialogActivity that it was opened with source "auto".
                intentRateDialog.putExtra("rate_extra_from", "auto");
                startActivity(intentRateDialog);
                return true;
            }
        });

        prefFeedback = findPreference("prefFeedback");
        prefFeedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                EventHelper.getInstanse().sendEvent(
                        EventHelper.getInstanse().createEvent("item_clicked")
                                .addAttribute("page_id", "setting")
                                .addAttribute("item_id", "btnReport"));

                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                // FLAG_GRANT_READ_URI_PERMISSION lets the receiving mail app read the FileProvider
                // content URI placed in EXTRA_STREAM below.
                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                emailIntent.setType("message/rfc822");

                ResolveInfo gmailResolve = null;
                // Lists every activity that can handle a message/rfc822 send. When several look
                // like Gmail, the loop keeps the last one found.
                final List<ResolveInfo> matches = Global.sharedContext.getPackageManager().queryIntentActivities(emailIntent, 0);
                for (final ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.endsWith(".gm") ||
                            info.activityInfo.name.toLowerCase().contains("gmail")) {
                        gmailResolve = info;
                    }
                }

                if (gmailResolve != null) {
                    // Making the intent explicit sends it straight to the Gmail activity and skips
                    // the chooser.
                    emailIntent.setClassName(gmailResolve.activityInfo.packageName, gmailResolve.activityInfo.name);
                }

                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedback_email)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.setting_feedback_subject));

                // These three paths must match the folder and file names passed to generateFile
                // below, because the zip step reads the files back from these paths.
                String deviceInfoFile = Global.sharedContext.getFilesDir() + "/log/" + "deviceInfo.txt";
                String logFile = Global.sharedContext.getFilesDir() + "/log/" + "log.txt";

                String zipFile = Global.sharedContext.getFilesDir() + "/log/" + "log.zip";
                // The text holds the stored account id, the device, OS release, maker and model,
                // and the app name and version string, one "key:value" per line.
                String deviceInfo = String.format("Id:%s\ndeviceName:%s\nOSVersion:%s\nMaker:%s\nModelName:%s\nproductName:%s\nproductVersion:%s\n",
                        SharedPrefHelper.getAccount(),
                        Build.DEVICE,
                        Build.VERSION.RELEASE,
                        Build.MANUFACTURER,
                        Build.MODEL,
                        Global.sharedContext.getString(R.string.app_name),
                        "1.0.1047");

                // Both files are written before zipping. The log is requested with a cap of 5 *
                // 1024 * 1024 = 5,242,880.
                generateFile(Global.sharedContext.getFilesDir() + "/log", "deviceInfo.txt", deviceInfo);
                String log = Utils.getLogFileContentWithMaxSize(5 * 1024 * 1024);
                generateFile(Global.sharedContext.getFilesDir() + "/log", "log.txt", log);

                // A failure while zipping or building the content URI is only logged. The email
                // still goes out, just without EXTRA_STREAM. FileProvider.getUriForFile throws if
                // no provider for authority "com.pelsavio.drtube" covers this file.
                try {

                    Utils.zip(new String[]{deviceInfoFile, logFile}, zipFile);

                    File zipFileLog = new File(Global.sharedContext.getFilesDir() + "/log/", "log.zip");
                    Uri logUri = FileProvider.getUriForFile(Global.sharedContext,
                            "com.pelsavio.drtube",
                            zipFileLog);
                    emailIntent.putExtra(Intent.EXTRA_STREAM, logUri);
                }
                catch (Exception e){
                    Log.e("create zip error : " + e);
                }

                // With no Gmail match the user picks a mail app from a chooser with an empty
                // title. Otherwise the explicit intent opens directly.
                if(gmailResolve==null){
                    startActivity(Intent.createChooser(emailIntent, ""));
                }
                else {
                    startActivity(emailIntent);
                }

                return false;
            }
        });

        preHelp = (CheckBoxPreference)findPreference("preHelp");
        // The checkbox starts from the stored flag rather than the preference's own saved value,
        // and each change is written back through SharedPrefHelper. Returning true lets the
        // checkbox take the new state.
        preHelp.setChecked(SharedPrefHelper.getHelpImprove());
        preHelp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPrefHelper.setHelpImprove((Boolean) newValue);

                return true;
            }
        });

        ((YoutubeEntryActivity) getActivity()).showBackKey(false);

        // Remove unused
        getPreferenceScreen().removePreference(prefSurvey);
        // Listeners were attached to both entries above, but removing them here means neither is
        // shown.
        getPreferenceScreen().removePreference(prefRate);
        ((YoutubeEntryActivity) getActivity()).updateTitleBar(getString(R.string.yt_setting));
    }

    /**
     * Creates the folder if needed and overwrites the named file with the content's bytes in the
     * platform default charset. An IOException is only printed, so the feedback flow goes on to
     * zipping either way.
     */
    private void generateFile(String filePath, String fileName, String content) {

        File dir = new File(filePath);
        if (!dir.exists()) // Create folder if not exist.
        {
            dir.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(dir, fileName));
            fos.write(content.getBytes(), 0, content.getBytes().length);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs. Results are not acted on.
        Log.d(TAG, "onActivityResult: ");
    }
}
