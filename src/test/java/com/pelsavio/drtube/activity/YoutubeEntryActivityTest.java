/*
 * Robolectric tests that start YoutubeEntryActivity the way the launcher does and drive its pages,
 * Back handling and activity results through DeviceHost's launch, waitFor, settle and top helpers.
 * Each test runs after freshProcess, which resets shared statics and starts the servers the app
 * talks to. Most tests get to the main screen through acceptedStart, which passes the EULA screen
 * and then waits in grid for a filled video grid. Pages are opened with open, which builds the
 * options menu through item exactly as the activity does for its current page, so a menu entry
 * hidden on that page fails the test.
 */
package com.pelsavio.drtube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsavio.drtube.DeviceHost;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.SharedPrefHelper;
import com.pelsavio.drtube.activity.fragment.SettingFragment;
import com.pelsavio.drtube.activity.fragment.YoutubeMusicCategoryFragment;
import com.pelsavio.drtube.activity.fragment.YoutubePlaylistDetailFragment;
import com.pelsavio.drtube.activity.fragment.YoutubePlaylistFragment;
import com.pelsavio.drtube.activity.fragment.YoutubeSearchFragment;
import com.pelsavio.drtube.activity.fragment.YoutubeSettingFragment;
import com.pelsavio.drtube.activity.fragment.YoutubeSubscriptionFragment;
import com.pelsavio.drtube.youtube.YoutubeManager;
import com.pelsavio.drtube.youtube.background.FloatingYoutubeService;
import com.pelsavio.drtube.youtube.connection.YoutubeSearchTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.Callable;

/** The main screen as the start command reaches it: the EULA gate, its pages, Back and its activity results. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeEntryActivityTest extends DeviceHost {

    @Before
    public void freshProcess() throws Exception {
        // Statics a new process would not have.
        YoutubeManager.updatePlaylist(null);
        // Cleared here so that a value set by an earlier test in the same JVM cannot carry into
        // this one.
        YoutubeSearchTask.mIsShownChooseAccountDialog = false;
        // The returned server is not needed here; the tests reach it only through the app and
        // DeviceHost's recorded intents.
        startServers();
    }

    @Test
    public void firstStartShowsEulaUntilAcceptedThenTheGrid() throws Exception {
        startFromLauncher();
        assertTrue(waitFor(top(EulaAgreementActivity.class)));
        top().findViewById(R.id.eula_accept).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button of the dialog that follows acceptance stores the help-improve choice
        // as true; acceptedStart presses the negative one instead.
        assertTrue(SharedPrefHelper.getHelpImprove());
        YoutubeEntryActivity entry = grid();
        // Six is the number of videos in the local server's US default playlist, as
        // YoutubeSearchFragmentTest's DEFAULT set lists them.
        assertEquals(6, ((GridView) entry.findViewById(R.id.gridVideo)).getCount());

        // A later start goes straight to the main screen: it opens no EULA screen.
        startFromLauncher();
        assertTrue(waitFor(top(YoutubeEntryActivity.class)));
        // Nothing is left in the shadow application's start queue, so the landing page started no
        // further screen on the second start.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // Waits again for the grid to fill, because on the second start it is rebuilt from
        // scratch.
        grid();
    }

    @Test
    public void eachPageOpensFromTheMenu() throws Exception {
        YoutubeEntryActivity a = acceptedStart();
        assertTrue(open(a, R.id.action_music) instanceof YoutubeMusicCategoryFragment);
        ListView music = (ListView) a.findViewById(R.id.lstMusic);
        // The music page holds three rows, and the tap below uses row 1.
        assertEquals(3, music.getCount());
        // Its YouTube row leads to the playlists page, which asks a signed-out user to sign in.
        music.getAdapter().getView(1, null, music).performClick();
        assertTrue(a.getCurrentFragment() instanceof YoutubePlaylistFragment);
        // The page shows the sign-in label on btnAction because this test never signs in.
        assertEquals(a.getString(R.string.sign_in_button), text(a, R.id.btnAction));

        assertTrue(open(a, R.id.action_search) instanceof YoutubeSearchFragment);
        assertTrue(a.findViewById(R.id.gridVideo).isShown());
        assertTrue(open(a, R.id.action_playlist) instanceof YoutubePlaylistFragment);
        // Runs the pending work so that the playlists page has finished its first load before the
        // button's visibility is read.
        settle();
        assertTrue(a.getCurrentFragment().getView().findViewById(R.id.btnAction).isShown());
        assertTrue(open(a, R.id.action_subscription) instanceof YoutubeSubscriptionFragment);
        // This page is told apart by its action-bar title rather than by any view id.
        assertEquals(a.getString(R.string.menu_subscriptions), titleBar(a));
        assertTrue(open(a, R.id.action_youtube_setting) instanceof YoutubeSettingFragment);
        assertEquals(a.getString(R.string.yt_setting_not_signin), text(a, R.id.txtAccountName));
        assertTrue(open(a, R.id.action_setting) instanceof SettingFragment);
        assertEquals(a.getString(R.string.yt_setting), titleBar(a));
        // Back from any page returns to the grid.
        a.onBackPressed();
        // The grid page is reached even though five other pages were opened before, so Back does
        // not walk back through them one by one.
        assertTrue(a.getCurrentFragment() instanceof YoutubeSearchFragment);
    }

    @Test
    public void backFromPlaylistReturnsToPlaylists() throws Exception {
        final YoutubeEntryActivity a = acceptedStart();
        signIn(a);
        open(a, R.id.action_playlist);
        // Declared final so the anonymous Callable can poll the list; the signed-in account holds
        // two playlists on the local server.
        final ListView lists = (ListView) a.getCurrentFragment().getView().findViewById(R.id.lstYtVideo);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lists.getAdapter() != null && lists.getAdapter().getCount() == 2;
            }
        }));
        // A tap on the first playlist's picture opens it.
        lists.getAdapter().getView(0, null, lists).findViewById(R.id.imgThumbnail).performClick();
        assertTrue(a.getCurrentFragment() instanceof YoutubePlaylistDetailFragment);
        // The title is yt_play formatted with the playlist name, which shows that row 0 is "Car
        // Trip Songs".
        assertEquals(String.format(a.getString(R.string.yt_play), "Car Trip Songs"), titleBar(a));

        a.onBackPressed();
        Fragment back = a.getCurrentFragment();
        assertTrue(back instanceof YoutubePlaylistFragment);
        // isVisible also checks that the fragment is on screen and not merely the activity's
        // current fragment.
        assertTrue(back.isVisible());
        // The page shown again fetches its playlists behind its loading dialog; that ends here.
        settle();
    }

    @Test
    public void consentResultFetchesThePlaylistsAgain() throws Exception {
        YoutubeEntryActivity a = acceptedStart();
        signIn(a);
        // Clears the list that the sign-in fetched, so that a count of 2 in the wait below comes
        // from a new fetch.
        YoutubeManager.updatePlaylist(null);
        // Request code 1001 with RESULT_OK and no data intent is the result this test delivers to
        // the activity.
        a.onActivityResult(1001, Activity.RESULT_OK, null);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return YoutubeManager.getPlayListItemsCount() == 2;
            }
        }));
    }

    @Test
    public void overlayGrantedPlaysInTheFloatingPlayer() throws Exception {
        YoutubeEntryActivity a = acceptedStart();
        ShadowSettings.setCanDrawOverlays(false);
        a.onOptionsItemSelected(item(a, R.id.action_play));
        settle();
        // The last intent aimed at another app must be the overlay permission screen, and no
        // service may start before it.
        Intent ask = otherApps.get(otherApps.size() - 1);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // The user allows it and comes back.
        ShadowSettings.setCanDrawOverlays(true);
        // The result comes back as RESULT_CANCELED, yet the player still starts, so the activity
        // goes by the current overlay setting and not by the result code.
        shadowOf(a).receiveResult(ask, Activity.RESULT_CANCELED, null);
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FloatingYoutubeService.class.getName(), play.getComponent().getClassName());
    }

    private void startFromLauncher() {
        // MAIN plus LAUNCHER is the intent a home-screen tap sends to LandingPageActivity.
        launch(LandingPageActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /**
     * Builds a waitFor condition that becomes true once the top activity is an instance of cls.
     */
    private Callable<Boolean> top(final Class<?> cls) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cls.isInstance(top());
            }
        };
    }

    /** Waits for the main screen on top with its grid filled. */
    private YoutubeEntryActivity grid() throws Exception {
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // top() may still be another screen, so the lookup can return null; the instanceof
                // and null checks below come before getCount.
                GridView grid = (GridView) top().findViewById(R.id.gridVideo);
                return top() instanceof YoutubeEntryActivity && grid != null && grid.getCount() > 0;
            }
        }));
        return (YoutubeEntryActivity) top();
    }

    private YoutubeEntryActivity acceptedStart() throws Exception {
        startFromLauncher();
        assertTrue(waitFor(top(EulaAgreementActivity.class)));
        top().findViewById(R.id.eula_accept).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        return grid();
    }

    /** The user signs in on the YouTube account page and picks the device's account. */
    private void signIn(YoutubeEntryActivity a) throws Exception {
        open(a, R.id.action_youtube_setting);
        a.findViewById(R.id.btnSignIn).performClick();
        settle();
        // The account picker is the last intent sent to another app, and it is handed back with
        // the device's ACCOUNT as the chosen name.
        Intent picker = otherApps.get(otherApps.size() - 1);
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
        // Sign-in counts as complete only once the two playlists of that account have been
        // fetched.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return YoutubeManager.getPlayListItemsCount() == 2;
            }
        }));
        assertEquals(ACCOUNT, text(a, R.id.txtAccountName));
    }

    /** The options menu as the screen builds it for its current page. */
    private static MenuItem item(YoutubeEntryActivity a, int id) {
        Menu menu = new MenuBuilder(a);
        // The menu is first created and then prepared, so item visibility reflects the current
        // page; findItem returns null, and the next line fails, for an id the menu lacks.
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(id);
        assertTrue(item.isVisible());
        return item;
    }

    private static Fragment open(YoutubeEntryActivity a, int id) {
        // onOptionsItemSelected must return true, meaning the activity handled the item, before
        // the newly shown fragment is returned.
        assertTrue(a.onOptionsItemSelected(item(a, id)));
        return a.getCurrentFragment();
    }

    private static String titleBar(YoutubeEntryActivity a) {
        // The title lives in abTitle inside the action bar's custom view, not in the standard
        // action bar title.
        return ((TextView) a.getSupportActionBar().getCustomView().findViewById(R.id.abTitle)).getText().toString();
    }

    private static String text(YoutubeEntryActivity a, int id) {
        // The lookup searches the current fragment's view, so an id of the same name on another
        // page cannot match.
        return ((TextView) a.getCurrentFragment().getView().findViewById(id)).getText().toString();
    }
}
