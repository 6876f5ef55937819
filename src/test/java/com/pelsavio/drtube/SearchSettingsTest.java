/*
 * Tests the search screen and the playback setting. The search test seeds two history entries,
 * checks that they list newest first, runs a query on Enter, checks that a blank query keeps the
 * results, taps thumbnails, and opens the settings and history screens from the menu. The setting
 * test checks that each click flips the stored background-play flag and that TestManager's
 * screen-off pause flag always holds the opposite value. Both helpers poll through waitFor.
 */
package com.pelsavio.drtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.pelsavio.drtube.activity.SettingsActivity;
import com.pelsavio.drtube.activity.YoutubeKidHistoryActivity;
import com.pelsavio.drtube.activity.YoutubeSearchActivity;
import com.pelsavio.drtube.youtube.YoutubeHistoryCache;
import com.pelsavio.drtube.youtube.YoutubeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

/** The stand-alone search screen and the playback setting. */
@RunWith(RobolectricTestRunner.class)
public class SearchSettingsTest extends DeviceHost {

    @Test
    public void searchShowsLocalHistorySearchesOnEnterTapPlaysAndOpensMenuScreens() throws Exception {
        startServers();
        // History is cleared first so only the two entries below are listed; skelDance01 is dated
        // a minute earlier and therefore comes second.
        YoutubeHistoryCache.clearSharePref();
        YoutubeHistoryCache.getsInstance().put("skelDance01", new Date(System.currentTimeMillis() - 60000));
        YoutubeHistoryCache.getsInstance().put("MsOBfRuo_lY", new Date());
        final Activity search = launch(YoutubeSearchActivity.class, new Intent());
        final ListView list = (ListView) search.findViewById(R.id.lstYtVideo);
        assertTrue(shows(list, 2, "Old MacDonald"));
        assertTrue(HistoryScreensTest.texts(list.getAdapter().getView(1, null, list)).startsWith("Spooky Skeleton"));

        EditText query = (EditText) search.findViewById(R.id.edYtVideo);
        // Only a key-down Enter is dispatched; that alone starts the search.
        query.setText("five");
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(shows(list, 2, "Five Little"));
        assertTrue(HistoryScreensTest.texts(list.getAdapter().getView(1, null, list)).startsWith("Five Little"));
        // Overlay drawing is allowed so a thumbnail tap can start background playback.
        ShadowSettings.setCanDrawOverlays(true);
        // Tapping row 1 yields the ids of row 1 then row 0, and tapping row 0 yields row 0 then
        // row 1: the tapped video comes first, followed by the other.
        assertEquals(Arrays.asList(HistoryScreensTest.id(list, 1), HistoryScreensTest.id(list, 0)),
                HistoryScreensTest.tapThumbnail(list, 1));
        assertEquals(Arrays.asList(HistoryScreensTest.id(list, 0), HistoryScreensTest.id(list, 1)),
                HistoryScreensTest.tapThumbnail(list, 0));

        // A query of spaces searches nothing: the results stay.
        query.setText("   ");
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
        assertTrue(shows(list, 2, "Five Little"));

        shadowOf(search).clickMenuItem(R.id.action_setting);
        assertTrue(topIs(SettingsActivity.class));
        // Finishing the settings screen brings the search screen back to the top before the next
        // menu item is clicked.
        top().finish();
        assertTrue(topIs(YoutubeSearchActivity.class));
        shadowOf(search).clickMenuItem(R.id.action_history);
        assertTrue(topIs(YoutubeKidHistoryActivity.class));
        // The cast shows that the history screen is a load-history callback; unregistering it
        // keeps it from staying registered with YoutubeManager after the test.
        YoutubeManager.unregister((YoutubeManager.OnLoadHistoryCompleteCallback) top());
    }

    @Test
    public void playbackSettingTogglesBackgroundPlay() throws Exception {
        Activity settings = launch(SettingsActivity.class, new Intent());
        PlaybackTest.idle();
        ListView prefs = (ListView) settings.findViewById(android.R.id.list);
        assertFalse(SharedPrefHelper.getBackgroundPlayEnable());
        assertTrue(TestManager.isIsScreenOffPausePlayer());

        // Clicks the row view the adapter builds for position 0, with id 0, through the list's
        // item-click path.
        prefs.performItemClick(prefs.getAdapter().getView(0, null, prefs), 0, 0);
        assertTrue(SharedPrefHelper.getBackgroundPlayEnable());
        assertFalse(TestManager.isIsScreenOffPausePlayer());

        prefs.performItemClick(prefs.getAdapter().getView(0, null, prefs), 0, 0);
        assertFalse(SharedPrefHelper.getBackgroundPlayEnable());
        assertTrue(TestManager.isIsScreenOffPausePlayer());
    }

    /** Waits until the list shows count rows and the first starts with title. */
    private boolean shows(final ListView list, final int count, final String title) throws Exception {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getCount() == count
                        && HistoryScreensTest.texts(list.getAdapter().getView(0, null, list)).startsWith(title);
            }
        });
    }

    /**
     * Polls until the top activity is an instance of cls, subclasses included.
     */
    private boolean topIs(final Class<? extends Activity> cls) throws Exception {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cls.isInstance(top());
            }
        });
    }
}
