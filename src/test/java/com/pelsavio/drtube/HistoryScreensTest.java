/*
 * Tests the watch-history screens against history records written with SharedPrefHelper as JSON,
 * built by record with times relative to now, and against the YouTube server that startServers
 * starts before each test. open launches a screen and waits until its loading state ends, then
 * returns its list. Rows are read through texts, which joins the visible texts of a row. tapPlays
 * clicks a row and waits for the play screen. After each test, unregister removes the screen from
 * YoutubeManager's callbacks, so a screen from one test is not called in the next.
 */
package com.pelsavio.drtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelsavio.drtube.activity.YoutubeHistory2Activity;
import com.pelsavio.drtube.activity.YoutubeHistoryActivity;
import com.pelsavio.drtube.activity.YoutubeKidHistoryActivity;
import com.pelsavio.drtube.activity.YoutubePlayActivity;
import com.google.api.services.youtube.model.Video;
import com.pelsavio.drtube.youtube.YoutubeHistoryCache;
import com.pelsavio.drtube.youtube.YoutubeLoveCache;
import com.pelsavio.drtube.youtube.YoutubeManager;
import com.pelsavio.drtube.youtube.background.model.YouTubeVideo;
import com.pelsavio.drtube.youtube.data.YoutubeWebInfoRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import standin.YouTubeServer;

/** The watch-history screens, from the history the MDM server stores. */
@RunWith(RobolectricTestRunner.class)
public class HistoryScreensTest extends DeviceHost {
    /**
     * One day in milliseconds, 86,400,000. It is long, so the start and end times computed from it
     * are long.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Taken once per test. Both the records and the expected row times derive from it, so they
     * match however long the test runs.
     */
    private final long now = System.currentTimeMillis();
    /**
     * Hides the base class's static field of the same name and holds the server returned by
     * startServers for this test.
     */
    private YouTubeServer server;
    /**
     * The last screen opened. It is kept so unregister can reach it after the test and the wait in
     * open can read it.
     */
    private Activity screen;

    @Before
    public void servers() throws Exception {
        // startServers stops any earlier server first, so each test talks to a fresh one.
        server = startServers();
    }

    @After
    public void unregister() {
        // The history screens register with YoutubeManager and never unregister.
        if (screen instanceof YoutubeManager.OnLoadHistoryCompleteCallback) {
            // instanceof is false on null, so tests that opened no screen, or a screen without the
            // callback, skip this.
            YoutubeManager.unregister((YoutubeManager.OnLoadHistoryCompleteCallback) screen);
        }
    }

    @Test
    public void kidHistoryShowsRecordsOfLastDaysAndTapPlays() throws Exception {
        // Records from 1, 9 and 6 days ago. Only two rows are expected, so the 9-day record must
        // be left out, and the other two appear in record order.
        SharedPrefHelper.setMdmYoutubeHistory("[" + record("qKNj5zG3NjA", "Wheels", 1, 125000) + ","
                + record("GG90TQUd7Ac", "Old star", 9, 60000) + "," + record("MsOBfRuo_lY", "Farm", 6, 61000) + "]");
        ListView list = open(YoutubeKidHistoryActivity.class);
        assertEquals(2, list.getCount());
        String row = texts(list.getAdapter().getView(0, null, list));
        // Worked: the 1-day record starts at now - DAY and ends 125000 ms later. 125000 ms is 125
        // s, which is 2 min 5 sec, the duration the next check expects.
        assertTrue(row, row.contains("Wheels|Start: " + gmt(now - DAY) + "|End: " + gmt(now - DAY + 125000)));
        assertTrue(row, row.contains("Watched 2 min 5 sec"));
        // getView(pos, null, list) builds a fresh row from the adapter, so rows can be read
        // whether or not the list has laid them out.
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("Farm|Start: " + gmt(now - 6 * DAY)));

        // Position 1 is the Farm record, the second of the two rows shown.
        tapPlays(list, 1, "MsOBfRuo_lY");
    }

    @Test
    public void kidHistoryEmptyEndsLoading() throws Exception {
        SharedPrefHelper.setMdmYoutubeHistory("[]");
        assertEquals(0, open(YoutubeKidHistoryActivity.class).getCount());
    }

    @Test
    public void kidHistoryUnreadableEndsLoading() throws Exception {
        SharedPrefHelper.setMdmYoutubeHistory("{not a history");
        // An unparseable history must still end loading, and the screen then sets no adapter at
        // all, so the list's adapter is null rather than empty.
        assertEquals(null, open(YoutubeKidHistoryActivity.class).getAdapter());
    }

    @Test
    public void historyShowsVideosOfRecordsAndTapPlays() throws Exception {
        // Records from 2, 8 and 0 days ago. Two rows are expected, so the 8-day record must be
        // dropped. The id fiveMonkeys must still yield a row.
        SharedPrefHelper.setMdmYoutubeHistory("[" + record("XypJqDYqwnw", "Ducks", 2, 1000) + ","
                + record("GG90TQUd7Ac", "Old star", 8, 1000) + "," + record("fiveMonkeys", "Monkeys", 0, 1000) + "]");
        final ListView list = open(YoutubeHistoryActivity.class);
        // The video details arrive in background work, so the count is polled with waitFor, which
        // also runs the main looper.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == 2;
            }
        }));
        // The expected title and channel differ from the record's title "Ducks", so the row must
        // show details fetched for the id, not the stored title.
        assertEquals("02:20|Five Little Ducks | Counting Song|Sunny Sprout Songs|Background play|",
                texts(list.getAdapter().getView(0, null, list)));
        // getViewConunt is the accessor's name as it stands. The view count must come from the
        // fetched details.
        assertEquals(745300, ((YoutubeWebInfoRecord) list.getAdapter().getItem(0)).getViewConunt());
        // The leading separator makes sure the title is a text of its own, following another
        // visible text in the row.
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("|Five Little Monkeys"));

        tapPlays(list, 0, "XypJqDYqwnw");
    }

    @Test
    public void historyEmptyEndsLoading() throws Exception {
        // Nothing is written to the history in this test, so the screen must end loading with an
        // empty list.
        assertEquals(0, open(YoutubeHistoryActivity.class).getCount());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void history2ShowsDefaultVideosOfLocaleAndTapPlays() throws Exception {
        // The zh-rTW qualifier selects the default video list for that locale. Four videos are
        // expected, and the ones at positions 0 and 3 are checked by their titles.
        screen = launch(YoutubeHistory2Activity.class, new Intent());
        final ListView list = (ListView) screen.findViewById(R.id.lstYtVideo);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == 4;
            }
        }));
        assertTrue(texts(list.getAdapter().getView(0, null, list)).startsWith("小星星 Twinkle Little Star"));
        assertTrue(texts(list.getAdapter().getView(3, null, list)).startsWith("小毛驢 Little Donkey"));

        // A tap plays the list from the tapped video in the floating player; a second tap another.
        ShadowSettings.setCanDrawOverlays(true);
        // Worked: tapping position 1 of four sends the list rotated to start there: 1, 2, 3, 0.
        // The player's start position is 0, as tapThumbnail checks.
        assertEquals(Arrays.asList(id(list, 1), id(list, 2), id(list, 3), id(list, 0)), tapThumbnail(list, 1));
        // Tapping position 3 likewise sends 3, 0, 1, 2.
        assertEquals(Arrays.asList(id(list, 3), id(list, 0), id(list, 1), id(list, 2)), tapThumbnail(list, 3));

        // The heart stores the favourite and the screen stays open.
        YoutubeLoveCache.clearSharePref();
        // The favourites were emptied just before, so contain can only be true if this heart click
        // added the id.
        list.getChildAt(0).findViewById(R.id.imgLove).performClick();
        assertTrue(YoutubeLoveCache.getsInstance().contain(id(list, 0)));
        assertEquals("Added to Favorites", ShadowToast.getTextOfLatestToast());
        // Signed out, "more" shows the sign-in hint and opens no menu or picker.
        list.getChildAt(1).findViewById(R.id.imgDropDownMenu).performClick();
        assertEquals(screen.getString(R.string.yt_not_login_hint), ShadowToast.getTextOfLatestToast());
        // No popup menu has been shown in this test up to here. Had "more" opened one, this would
        // be non-null, as it is after the click further down.
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
        // Runs the looper and background work for about 1.5 s. An intent sent late would then land
        // in otherApps or on the stack before the check.
        settle();
        assertTrue(otherApps.isEmpty() && top() == screen);
        // Signed in, "Remove from list" takes the row off the screen and out of the history cache.
        SharedPrefHelper.setYoutubeAccountName(ACCOUNT);
        // Read before removal, because the rows below it shift up once it is gone.
        String gone = id(list, 2);
        // Putting the id into the history cache lets the last checks see it taken out of the
        // cache.
        YoutubeHistoryCache.getsInstance().put(gone, new Date());
        list.getChildAt(2).findViewById(R.id.imgDropDownMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener with the menu's remove item, as a tap on that item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.delFromPlayList));
        // Four rows minus the removed one.
        assertEquals(3, list.getCount());
        assertNotEquals(gone, id(list, 2));
        assertFalse(YoutubeHistoryCache.get().contains(gone));
        assertFalse(screen.isFinishing());
    }

    /**
     * Only works while the adapter holds Video models, as on the default list. The history
     * screen's adapter holds YoutubeWebInfoRecord items instead.
     */
    static String id(ListView list, int pos) {
        return ((Video) list.getAdapter().getItem(pos)).getId();
    }

    /** Taps a row's thumbnail; returns the ids of the list sent to the floating player. */
    static List<String> tapThumbnail(ListView list, int pos) {
        // The click goes to a row built by getView, not to the list's child. The thumbnail's own
        // click listener, set by the adapter, still runs.
        list.getAdapter().getView(pos, null, list).findViewById(R.id.rlThumbPart).performClick();
        // The floating player is a service, so its intent is read from the queue of started
        // services.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("action_play", play.getAction());
        assertEquals("Recommended", play.getStringExtra("YT_PLAYLIST_NAME"));
        assertEquals(0, play.getIntExtra("YT_PLAYLIST_VIDEO_POS", -1));
        // Converts the serialized playlist extra into plain ids, so callers can compare the order
        // with the list positions.
        List<String> ids = new ArrayList<>();
        for (Object video : (List<?>) play.getSerializableExtra("YT_PLAYLIST")) {
            ids.add(((YouTubeVideo) video).getId());
        }
        return ids;
    }

    /** Starts a history screen and waits until it ends its loading state; returns its list. */
    private ListView open(Class<? extends Activity> cls) throws Exception {
        // Stored in the field so the wait below and unregister both see this screen.
        screen = launch(cls, new Intent());
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Loading counts as ended only when both hold: the window no longer blocks touches
                // and the progress bar is gone.
                return (screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0
                        && screen.findViewById(R.id.pbLoading).getVisibility() == View.GONE;
            }
        }));
        // Returned whether or not an adapter was set, which lets the unreadable-history test check
        // for null.
        return (ListView) screen.findViewById(R.id.lstYtVideo);
    }

    private void tapPlays(ListView list, int pos, String videoId) throws Exception {
        // Runs the list's item click listener directly with the row view and pos as both position
        // and id.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // DeviceHost.follow, run inside waitFor, pushes the started activity, so top
                // becomes the play screen once the tap has started it.
                return top() instanceof YoutubePlayActivity;
            }
        }));
        // Lets playback setup finish before the shown video is read.
        PlaybackTest.idle();
        assertEquals(videoId, PlaybackTest.shownVideo(top()));
    }

    /** One record as the MDM server stores it. */
    private String record(String id, String title, int daysAgo, long periodMs) {
        // Worked: with daysAgo 6, start is now - 518,400,000 ms.
        long start = now - daysAgo * DAY;
        // The JSON is built by concatenation, so titles and ids must not contain quotes or
        // backslashes. The thumbnail URL points at the server's thumb path for the id.
        return "{\"videoId\":\"" + id + "\",\"title\":\"" + title + "\",\"thumbnailUrl\":\"" + server.getBaseUrl()
                + "thumb/" + id + ".png\",\"start\":\"" + gmt(start) + "\",\"end\":\"" + gmt(start + periodMs)
                + "\",\"periodMs\":" + periodMs + "}";
    }

    private static String gmt(long time) {
        // Locale.US keeps ASCII digits whatever the test's qualifiers. The GMT zone matches the
        // literal Z. For example, time 0 formats as 1970-01-01T00:00:00Z.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(time));
    }

    /** The texts of the visible TextViews of a row, joined with "|". */
    static String texts(View view) {
        // A hidden view adds nothing, and neither do any of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are skipped, so they add no separator. Every text that is kept ends with
            // "|", as in the expected "Background play|".
            return text.length() > 0 ? text + "|" : "";
        }
        StringBuilder sb = new StringBuilder();
        // The loop condition also checks for ViewGroup, so a visible view that is neither text nor
        // group yields an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
