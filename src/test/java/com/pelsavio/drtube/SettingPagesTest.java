/*
 * Drives the app under Robolectric the way a user would and checks what ends up on screen, in
 * outgoing intents, in the log and on disk. One test reaches the settings page from the main
 * screen and the other launches the About page on its own. The static helpers take a DeviceHost
 * rather than using this instance, so other tests in the package can reuse them. Each launch into
 * another app is recorded in the inherited otherApps list, and the tests wait for a given count of
 * these before they read the newest one.
 */
package com.pelsavio.drtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsavio.drtube.activity.AboutPageActivity;
import com.pelsavio.drtube.activity.CopyrightInfoActivity;
import com.pelsavio.drtube.activity.EulaAgreementActivity;
import com.pelsavio.drtube.activity.ThirdPartyLicenseActivity;
import com.pelsavio.drtube.activity.YoutubeEntryActivity;
import com.pelsavio.drtube.cobranding.CoBrandingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The settings page of the main screen, its feedback mail, and the About page with its legal pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest extends DeviceHost {

    @Test
    public void settingsPageSetsHelpSendsFeedbackAndOpensAbout() throws Exception {
        // The servers are started before the activity, so they are already up when the main screen
        // launches.
        startServers();
        launch(YoutubeEntryActivity.class, new Intent());
        // On a fresh install the licence screen opens first, so this must run right after the
        // launch and before anything touches the main screen.
        acceptEula(this);
        shadowOf(top()).clickMenuItem(R.id.action_setting);
        // The settings page is found by the tag SETTING. If the activity adds it under another
        // tag, the lookup returns null and the later clicks fail.
        PreferenceFragment page = (PreferenceFragment) top().getFragmentManager().findFragmentByTag("SETTING");
        assertEquals(top().getString(R.string.yt_setting), title(top()));
        // The rating entry must not be on this page at all; findPreference returns null for a key
        // that is absent.
        assertNull(page.findPreference("prefRate"));

        // The user skipped help-improve on the EULA; the box turns it on.
        assertFalse(SharedPrefHelper.getHelpImprove());
        // click taps the row in the ListView rather than changing the preference directly, so the
        // page's own click handling is what flips the value.
        click(page, "preHelp");
        assertTrue(SharedPrefHelper.getHelpImprove());

        // The feedback row leaves the app. otherApp(1) waits until one outside launch is recorded,
        // and that launch sits at index 0.
        click(page, "prefFeedback");
        waitFor(otherApp(1));
        Intent chooser = otherApps.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser only wraps the request; the actual mail intent is carried in its
        // EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The attachment is a content URI served by the app's provider, and unzip reads it back
        // through the ContentResolver.
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.pelsavio.drtube/log/log.zip", zip.toString());
        Map<String, String> entries = unzip(zip);
        assertEquals(2, entries.size());
        // Only the tail is pinned: the product name and version must be the last two lines of the
        // device info. Passing the text as the assertion message shows the whole content when the
        // check fails.
        assertTrue(entries.get("deviceInfo.txt"), entries.get("deviceInfo.txt")
                .endsWith("productName:DrTube\nproductVersion:1.0.1047\n"));
        // The app log is the logcat dump, which the JVM host has not: an empty entry.
        assertEquals("", entries.get("log.txt"));

        // on() also requires that the screen is not finishing, so an About page that closes at
        // once would not count.
        click(page, "prefAbout");
        assertTrue(waitFor(on(AboutPageActivity.class)));
    }

    @Test
    public void aboutPageShowsLogoAndTextsAndOpensLinksAndLegalPages() throws Exception {
        // A new process: the co-branding manager installs the logo from the package file, which
        // under Robolectric is the APK that aapt built (target/resources.ap_) with the app's assets.
        Field instance = CoBrandingManager.class.getDeclaredField("mInstance");
        // mInstance is static, so Field.set gets a null receiver. Setting it to null makes the
        // next use build a new manager, which installs the logo again.
        instance.setAccessible(true);
        instance.set(null, null);
        Activity about = launch(AboutPageActivity.class, new Intent());
        // This is the copy of the logo written under the app's data directory, in res_files.
        File installed = new File(about.getApplicationInfo().dataDir, "res_files/ico_tm_logo.png");
        assertTrue(installed.exists());
        // This checks that the logo view was given a bitmap background.
        assertTrue(about.findViewById(R.id.ico_tm_logo).getBackground() instanceof BitmapDrawable);
        assertEquals("DrTube", text(about, R.id.tv_product_name));
        assertEquals("Version 1.0.1047", text(about, R.id.tv_product_version));
        assertEquals("Copyright © 2019 DrTube. All rights reserved.", text(about, R.id.tvCopyright));
        // Its page view reaches the Firebase Analytics stand-in.
        assertTrue(logged("FirebaseAnalytics", "page_viewed {device_id=", "page_id=about_page}"));

        // The two arrays pair up by index, so view i must open link i. Each click adds one launch:
        // after click i there are i + 1 entries, and the newest is at index i. For example, at i =
        // 2 the GDPR link waits for 3 launches and reads otherApps.get(2).
        int[] views = {R.id.tv_open_eula, R.id.tv_open_privacy, R.id.tv_gdpr_link};
        String[] links = {"license-agreement", "privacy-policy", "data-collection"};
        for (int i = 0; i < 3; i++) {
            about.findViewById(views[i]).performClick();
            waitFor(otherApp(i + 1));
            assertEquals(Intent.ACTION_VIEW, otherApps.get(i).getAction());
            assertEquals("https://example.com/drtube/" + links[i], otherApps.get(i).getDataString());
        }

        // The licence page loads a bundled asset into its WebView, and the WebView shadow records
        // the last URL it was asked to load.
        about.findViewById(R.id.tv_open_ssl).performClick();
        assertTrue(waitFor(on(ThirdPartyLicenseActivity.class)));
        assertEquals("file:///android_asset/3plinfo.html",
                shadowOf((android.webkit.WebView) top().findViewById(R.id.wv_license)).getLastLoadedUrl());
        // Finishing the licence page brings About back on top. The about reference is still the
        // live activity, so the next click works through it.
        top().finish();
        assertTrue(waitFor(on(AboutPageActivity.class)));
        about.findViewById(R.id.tv_copyright_info).performClick();
        assertTrue(waitFor(on(CopyrightInfoActivity.class)));
        assertEquals(top().getString(R.string.copy_right_info), title(top()));
    }

    /** Accepts the licence the main screen opens first, and skips help-improve, as a user. */
    static void acceptEula(final DeviceHost host) throws Exception {
        // The host is passed in because this helper is static and called from other test classes.
        assertTrue(host.waitFor(on(host, EulaAgreementActivity.class)));
        host.top().findViewById(R.id.eula_accept).performClick();
        // settle lets the dialog that follows the accept click appear before getLatestDialog reads
        // it.
        host.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(host.waitFor(on(host, YoutubeEntryActivity.class)));
    }

    /**
     * Matches only when the top activity is of the given class and not finishing. An activity that
     * has called finish() but has not yet gone from the top therefore does not count.
     */
    static Callable<Boolean> on(final DeviceHost host, final Class<? extends Activity> screen) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isInstance(host.top()) && !host.top().isFinishing();
            }
        };
    }

    private Callable<Boolean> on(Class<? extends Activity> screen) {
        return on(this, screen);
    }

    /**
     * This is true once at least count outside launches are recorded, so a condition made before a
     * click waits for that click's launch.
     */
    private Callable<Boolean> otherApp(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return otherApps.size() >= count;
            }
        };
    }

    /**
     * The title is read from the abTitle view in the activity's own layout. An activity without
     * that view makes text throw.
     */
    static String title(Activity activity) {
        return text(activity, R.id.abTitle);
    }

    /**
     * This throws NullPointerException if the id is not in the activity, and ClassCastException if
     * the view is not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns true as soon as any message under the tag contains start and ends with end. For
     * example, page_viewed {device_id=…, page_id=about_page} matches the About check whatever the
     * id is. If no message matches, the result is false.
     */
    static boolean logged(String tag, String start, String end) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(start) && item.msg.endsWith(end)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the preference's row in the page's list. */
    private static void click(PreferenceFragment page, String key) {
        // Rows are matched by identity against the list adapter's items, so the Preference object
        // itself must be the adapter item. A missing key ends in the AssertionError below.
        Preference preference = page.findPreference(key);
        ListView list = (ListView) page.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == preference) {
                // A row view is built with getView, because performItemClick needs a view to pass
                // on to the click listener.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError(key + " is not on the page");
    }

    /**
     * Reads every archive entry into a map from entry name to text decoded as UTF-8. A repeated
     * name keeps only the last entry with that name.
     */
    private static Map<String, String> unzip(Uri uri) throws Exception {
        Map<String, String> entries = new HashMap<>();
        // Left open: closing the provider's descriptor makes Robolectric reach into java.io, which
        // JDK 17 refuses without --add-opens java.base/java.io=ALL-UNNAMED.
        ZipInputStream in = new ZipInputStream(
                RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri));
        // getNextEntry returns null at the end of the archive, and each call moves the stream to
        // the start of the next entry.
        for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the current entry. With a 4096-byte buffer it does not
            // return 0 here, so the loop stops exactly at the entry's end.
            for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                out.write(buf, 0, n);
            }
            entries.put(entry.getName(), out.toString("UTF-8"));
        }
        return entries;
    }
}
