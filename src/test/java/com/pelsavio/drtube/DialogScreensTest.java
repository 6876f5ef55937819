/*
 * Drives three dialog-like screens through DeviceHost.launch and checks what each shows and which
 * intents it sends. The rate test opens the dialog once with no origin extra, then with the manual
 * origin. It expects the store's web page while no activity resolves the store URI, and the store
 * app once a ResolveInfo is registered for it. Its other two buttons only close it. The survey
 * test switches the active network between connected Wi-Fi and none, checking the loaded page in
 * one case and the error dialog and closing in the other.
 */
package com.pelsavio.drtube;

import static com.pelsavio.drtube.SettingPagesTest.text;
import static com.pelsavio.drtube.SettingPagesTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.pelsavio.drtube.activity.InAppSurveyActivity;
import com.pelsavio.drtube.activity.LookingForActivity;
import com.pelsavio.drtube.activity.LookingForActivity2;
import com.pelsavio.drtube.activity.RateDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;

/** The rate dialog, the in-app survey and the two guide screens. */
@RunWith(RobolectricTestRunner.class)
public class DialogScreensTest extends DeviceHost {

    /**
     * The exact web address the browser intent must carry when no store app resolves the store
     * URI.
     */
    private static final String WEB_PAGE = "https://play.google.com/store/apps/details?id=com.pelsavio.drtube";
    /**
     * Used both as the URI the rate button must send and as the intent the package manager is
     * taught to resolve, so the two must stay equal for the store branch to be taken.
     */
    private static final String STORE_PAGE = "market://details?id=com.pelsavio.drtube";

    @Test
    public void rateDialogOpensStoreOrWebPageAndCloses() {
        // Each getNextStartedActivity call on this application's shadow removes and returns the
        // next started intent, so the reads below consume intents in the order the clicks sent
        // them.
        Application app = RuntimeEnvironment.getApplication();
        // Opened without saying from where, it closes at once.
        assertTrue(launch(RateDialogActivity.class, new Intent()).isFinishing());

        // No store app on the device: the store's web page in a browser.
        Activity rate = rate();
        assertEquals(rate.getString(R.string.rate_dialog_title), text(rate, R.id.tv_title));
        rate.findViewById(R.id.rate_1).performClick();
        // launch does not run DeviceHost.follow, so the browser intent is still queued and is read
        // here directly.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(WEB_PAGE, web.getDataString());
        assertTrue(web.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue(rate.isFinishing());

        // With the store app: the store page, in the store app.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        // Registers the store activity only for an intent equal to the store URI view intent. The
        // same lookup found nothing for the first click, which is why that click took the browser
        // path.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)), store);
        // A fresh rate screen, because the one before finished after its click.
        rate().findViewById(R.id.rate_1).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(STORE_PAGE, market.getDataString());
        assertEquals("com.android.vending", market.getPackage());

        // Each of these buttons gets its own fresh screen and must finish it without starting any
        // activity.
        for (int button : new int[]{R.id.rate_2, R.id.rate_3}) {
            rate = rate();
            rate.findViewById(button).performClick();
            assertTrue(rate.isFinishing());
            // Null here also shows that the earlier reads drained every intent the previous clicks
            // sent.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    /**
     * Gives the origin extra the dialog needs. Opened without any origin, it finishes at once, as
     * the first check of the rate test shows.
     */
    private Activity rate() {
        return launch(RateDialogActivity.class,
                new Intent().putExtra(RateDialogActivity.RATE_EXTRA_FROM, RateDialogActivity.RATE_FROM_MANUAL));
    }

    @Test
    public void surveyLoadsItsPageOrClosesWithoutNetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network as the active one, so the survey screen takes its online path.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // This UUID must reappear as the deviceAccount query parameter of the URL the web view
        // loads.
        SharedPrefHelper.setUUID("device-42");
        Activity survey = launch(InAppSurveyActivity.class, new Intent());
        assertEquals("https://www.surveygizmo.com/s3/4062576/test?deviceAccount=device-42",
                shadowOf((WebView) survey.findViewById(R.id.inAppWebView)).getLastLoadedUrl());
        // The progress dialog is expected to be the latest dialog while the page loads.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // With no active network at all, the screen takes its offline path.
        shadowOf(cm).setActiveNetworkInfo(null);
        survey = launch(InAppSurveyActivity.class, new Intent());
        // The screen asks for its error dialog. Robolectric's showDialog builds dialogs with the
        // one-argument onCreateDialog, which this screen does not override, so the test builds it
        // as Android's Activity.showDialog does, with onCreateDialog(id, args).
        assertEquals(Integer.valueOf(1016), shadowOf(survey).getLastShownDialogId());
        // The two-argument onCreateDialog is protected, so it is looked up on Activity and made
        // accessible. invoke still dispatches to the screen's own override.
        Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
        create.setAccessible(true);
        // null args, as Activity.showDialog(id) passes them.
        AlertDialog error = (AlertDialog) create.invoke(survey, 1016, null);
        error.show();
        assertEquals(survey.getString(R.string.unable_connect_internet), shadowOf(error).getMessage());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a handler message on the main looper, so
        // idling it lets the button's handler finish the screen before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(survey.isFinishing());
    }

    @Test
    public void guideScreensShowTheirSteps() {
        Activity guide = launch(LookingForActivity.class, new Intent());
        // Titles and step texts are compared as English strings, so these checks depend on the
        // default locale of the run.
        assertEquals("Ask a Parent", title(guide));
        assertEquals("1. Open DrTube Parent on the parent's phone.", text(guide, R.id.tvS1));
        assertEquals("2. Choose this device in DrTube Parent.", text(guide, R.id.tvS2));
        assertEquals("3. Unlock DrTube for this device in DrTube Parent.", text(guide, R.id.tvS3));

        // The second guide is expected to show only its first two steps with these texts.
        guide = launch(LookingForActivity2.class, new Intent());
        assertEquals("1. Open DrTube Parent on the parent's phone.", text(guide, R.id.tvS1));
        assertEquals("2. Pair this device in DrTube Parent.", text(guide, R.id.tvS2));
    }
}
