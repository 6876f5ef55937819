/*
 * Checks the main screen's YouTube features against a local YouTube server. Each test starts
 * YoutubeEntryActivity with the licence and data notice already marked accepted, then works it
 * through menu items, taps and dialogs. The tests assert on three things: the rows the current
 * page's list shows, the static state in YoutubeManager, YouTubeSingleton and SharedPrefHelper,
 * and what the server holds afterwards. setUp clears the static state and the caches first,
 * because they outlive any single activity. The account picker is answered by the test itself, and
 * play requests are read as services started for the floating player. holdTasks blocks the serial
 * AsyncTask executor so that a test can turn the screen or press Back while background work is
 * still pending.
 */
package com.pelsavio.drtube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pelsavio.drtube.DeviceHost;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.SharedPrefHelper;
import com.pelsavio.drtube.activity.fragment.YoutubePlaylistFragment;
import com.pelsavio.drtube.youtube.YouTubeSingleton;
import com.pelsavio.drtube.youtube.YoutubeHistoryCache;
import com.pelsavio.drtube.youtube.YoutubeLoveCache;
import com.pelsavio.drtube.youtube.YoutubeManager;
import com.pelsavio.drtube.youtube.background.FloatingYoutubeService;
import com.pelsavio.drtube.youtube.background.model.YouTubeVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import standin.YouTubeServer;

/**
 * Music categories, YouTube sign-in and sign-out, the account's playlists, one playlist and the
 * subscriptions, run from the main screen against the YouTube stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class YoutubeAccountListsTest extends DeviceHost {
    /**
     * This is the server's id for the Car Trip Songs playlist, which several tests open and
     * delete.
     */
    private static final String CAR_TRIP = "PLkidParentCarTripSongs00000000001";
    /**
     * The server is returned by startServers; serverTitles reads its base URL to query it
     * directly.
     */
    private YouTubeServer server;
    /**
     * The screen under test. After recreate() it refers to the old instance until it is reassigned
     * from top().
     */
    private YoutubeEntryActivity entry;

    @Before
    public void setUp() throws Exception {
        // What a previous run of the app left in static fields.
        YoutubeManager.logout();
        // Favourites and history are kept in shared preferences, so they are cleared before each
        // test seeds its own.
        YoutubeLoveCache.clearSharePref();
        YoutubeHistoryCache.clearSharePref();
        server = startServers();
        // A previous start stored the licence and the data notice as accepted.
        SharedPrefHelper.setEulaAccepted(true);
        SharedPrefHelper.setGDPRShown(true);
    }

    private void start() {
        // The intent carries ACTION_MAIN with no launcher category.
        entry = (YoutubeEntryActivity) launch(YoutubeEntryActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    private void menu(int id) {
        // clickMenuItem returns false when the activity does not handle the item, and then the
        // assertion fails.
        assertTrue(shadowOf(entry).clickMenuItem(id));
    }

    private View page() {
        // The page is whatever fragment the activity shows now. It is read again on each call, so
        // it follows page changes.
        return entry.getCurrentFragment().getView();
    }

    /** Waits until the page's list shows n rows and returns it. */
    private ListView list(int listId, final int n) throws Exception {
        // The list is looked up once. The condition needs the adapter count and the laid-out child
        // count both equal to n, so the data has arrived and the rows have been drawn. An n of 0
        // waits for an empty adapter.
        final ListView list = (ListView) page().findViewById(listId);
        assertTrue("rows: " + list.getChildCount(), waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == n && list.getChildCount() == n;
            }
        }));
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The user answers the account picker that the last tap opened. */
    private void answerPicker(int result) {
        // getNextStartedActivityForResult removes the request it returns, so each picker can be
        // answered only once. Request code 1004 must match the one the app uses for the picker.
        ShadowActivity.IntentForResult picker = shadowOf(entry).getNextStartedActivityForResult();
        assertNotNull("no account picker", picker);
        assertEquals(1004, picker.requestCode);
        // receiveResult delivers the answer to the activity's onActivityResult. RESULT_OK carries
        // ACCOUNT as the chosen account name, while a cancel carries no data.
        shadowOf(entry).receiveResult(picker.intent, result,
                result == Activity.RESULT_OK ? new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT) : null);
    }

    /** Signs in on the YouTube account page and waits until the account's data has arrived. */
    private void signIn() throws Exception {
        menu(R.id.action_youtube_setting);
        page().findViewById(R.id.btnSignIn).performClick();
        answerPicker(Activity.RESULT_OK);
        // The playlist items and the avatar icon are awaited together, so every later assertion
        // sees a fully loaded account.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return YoutubeManager.getPlayListItems() != null && YoutubeManager.icon != null;
            }
        }));
    }

    /** Holds the app's background work back, as a slow network would, until the latch opens. */
    private static CountDownLatch holdTasks() {
        // SERIAL_EXECUTOR runs its tasks one at a time in the order they were queued. Every task
        // queued after this blocking one waits until countDown opens the latch, and if the latch
        // is never opened the executor stays blocked.
        final CountDownLatch gate = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return gate;
    }

    /** Waits for the next play request to the floating player and returns its videos. */
    private List<String> played(final String name) throws Exception {
        // A one-element array carries the intent out of the anonymous class, because the local
        // variable itself must stay effectively final.
        final Intent[] sent = new Intent[1];
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each call removes one started service. Services for anything other than the
                // floating player are therefore passed over and dropped while waiting.
                sent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                return sent[0] != null && FloatingYoutubeService.class.getName().equals(sent[0].getComponent().getClassName());
            }
        }));
        assertEquals("action_play", sent[0].getAction());
        assertEquals(name, sent[0].getStringExtra("YT_PLAYLIST_NAME"));
        List<String> titles = new ArrayList<>();
        // The playlist extra is a serialized list of YouTubeVideo, and the titles keep its order,
        // which is the play order.
        for (Object v : (List<?>) sent[0].getSerializableExtra("YT_PLAYLIST")) {
            titles.add(((YouTubeVideo) v).getTitle());
        }
        return titles;
    }

    /** Titles the server now holds, read with the account's token: GET youtube/v3/{path}. */
    private List<String> serverTitles(String path) throws Exception {
        // The path already holds a query, so the fixed parameters are joined with &. For example,
        // playlists?mine=true becomes youtube/v3/playlists?mine=true&part=snippet&maxResults=50
        // after the base URL. NO_PROXY makes the request bypass any proxy the JVM is configured
        // with.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "youtube/v3/" + path
                + "&part=snippet&maxResults=50").openConnection(Proxy.NO_PROXY);
        // The bearer token is TOKEN_PREFIX followed by the account, which makes the server answer
        // for that account's data.
        c.setRequestProperty("Authorization", "Bearer " + YouTubeServer.TOKEN_PREFIX + ACCOUNT);
        List<String> titles = new ArrayList<>();
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter reads the whole body as one token. An empty body would make next()
            // throw.
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            for (JsonElement e : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("items")) {
                titles.add(e.getAsJsonObject().getAsJsonObject("snippet").get("title").getAsString());
            }
        }
        return titles;
    }

    @Test
    public void musicCategoriesShowCountsAndPlayFavouritesAndHistory() throws Exception {
        // This seeds one favourite and two history entries, which later appear as the counts 1 and
        // 2 on the category rows.
        YoutubeLoveCache.getsInstance().put("GG90TQUd7Ac", new Date(1000));
        YoutubeHistoryCache.getsInstance().put("qKNj5zG3NjA", new Date(1000));
        YoutubeHistoryCache.getsInstance().put("MsOBfRuo_lY", new Date(2000));
        // The overlay permission is granted so the app may start the floating player.
        ShadowSettings.setCanDrawOverlays(true);
        start();
        menu(R.id.action_music);

        ListView list = list(R.id.lstMusic, 3);
        assertEquals("Favorites", text(list.getChildAt(0), R.id.tvVideoTitle));
        assertEquals("1", text(list.getChildAt(0), R.id.tvDuration));
        assertEquals("YouTube", text(list.getChildAt(1), R.id.tvVideoTitle));
        // While signed out, the YouTube row hides its count.
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.tvDuration).getVisibility());
        assertEquals("History", text(list.getChildAt(2), R.id.tvVideoTitle));
        assertEquals("2", text(list.getChildAt(2), R.id.tvDuration));

        list.getChildAt(0).performClick();
        assertEquals(Arrays.asList("Twinkle Twinkle Little Star | Bedtime Lullaby"), played("Favorites"));
        list.getChildAt(2).performClick();
        assertEquals(Arrays.asList("Old MacDonald Had a Farm | Animal Sounds Song", "The Wheels on the Bus | Sing-Along"),
                played("History"));

        // Signed out, the YouTube row leads to the playlists page, which offers to sign in.
        list.getChildAt(1).performClick();
        assertTrue(entry.getCurrentFragment() instanceof YoutubePlaylistFragment);
        assertEquals("Sign in to YouTube", text(page(), R.id.tvYtTitle));
        assertEquals(View.VISIBLE, page().findViewById(R.id.btnAction).getVisibility());
    }

    @Test
    public void playlistsPageSignInCancelledThenPicked() throws Exception {
        start();
        // No saved name: nothing asks for an account at the start.
        assertNull(shadowOf(entry).getNextStartedActivityForResult());
        menu(R.id.action_playlist);
        assertEquals("Sign in", text(page(), R.id.btnAction));
        page().findViewById(R.id.btnAction).performClick();
        // Cancelling the picker must leave every piece of account state empty, as the asserts
        // below check.
        answerPicker(Activity.RESULT_CANCELED);
        settle();

        assertEquals("", SharedPrefHelper.getYoutubeAccountName());
        assertFalse(YouTubeSingleton.isAccountSet());
        assertNull(YoutubeManager.getPlayListItems());
        assertNull(YoutubeManager.mMyLoginChannel);
        assertEquals("Sign in to YouTube", text(page(), R.id.tvYtTitle));

        // Picked this time: the page then lists the account's playlists.
        page().findViewById(R.id.btnAction).performClick();
        answerPicker(Activity.RESULT_OK);
        // Once the account is picked, its two playlists load, with Car Trip Songs first.
        assertEquals("Car Trip Songs", text(list(R.id.lstYtVideo, 2).getChildAt(0), R.id.tvVideoTitle));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signInThroughPickerLoadsAccountAndSignOutClearsIt() throws Exception {
        start();
        menu(R.id.action_youtube_setting);
        assertEquals("Not signed in", text(page(), R.id.txtAccountName));
        signIn();

        assertEquals(ACCOUNT, SharedPrefHelper.getYoutubeAccountName());
        assertEquals(ACCOUNT, YouTubeSingleton.getAccount());
        // The account on the server has two playlists, and the count matches them.
        assertEquals(2, YoutubeManager.getPlayListItemsCount());
        assertEquals("Car Trip Songs", YoutubeManager.getPlayListItems().get(0).getSnippet().getTitle());
        assertEquals("UCkidParentFamily0000001", YoutubeManager.mMyLoginChannel.getId());
        assertTrue(YoutubeManager.thumbnails.getHigh().getUrl().contains("UCkidParentFamily0000001"));
        assertEquals("Kid Parent", YoutubeManager.accountName);
        // The avatar is circled: opaque in the middle, transparent in the corner.
        Bitmap icon = ((BitmapDrawable) YoutubeManager.icon).getBitmap();
        assertEquals(255, Color.alpha(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2)));
        assertEquals(0, Color.alpha(icon.getPixel(0, 0)));
        assertEquals(ACCOUNT, text(page(), R.id.txtAccountName));
        assertEquals("Sign out", text(page(), R.id.btnSignIn));

        // The music categories now name the account and count its playlists.
        menu(R.id.action_music);
        ListView list = list(R.id.lstMusic, 3);
        assertEquals("Kid Parent's YouTube", text(list.getChildAt(1), R.id.tvVideoTitle));
        // The YouTube row's count is the number of the account's playlists.
        assertEquals("2", text(list.getChildAt(1), R.id.tvDuration));

        // Sign out on the account page.
        menu(R.id.action_youtube_setting);
        page().findViewById(R.id.btnSignIn).performClick();
        // Signing out clears the saved name and every static field the sign-in filled.
        assertEquals("", SharedPrefHelper.getYoutubeAccountName());
        assertFalse(YouTubeSingleton.isAccountSet());
        assertNull(YoutubeManager.getPlayListItems());
        assertNull(YoutubeManager.mMyLoginChannel);
        assertNull(YoutubeManager.thumbnails);
        assertNull(YoutubeManager.icon);
        assertEquals("Not signed in", text(page(), R.id.txtAccountName));
        assertEquals("Sign in", text(page(), R.id.btnSignIn));
    }

    @Test
    public void savedAccountSignsInAgainAfterRestartWithoutPicker() throws Exception {
        // Saved before the restart; the new process has no account set.
        SharedPrefHelper.setYoutubeAccountName(ACCOUNT);
        start();
        // The saved name is enough to sign in, so no picker is requested.
        assertNull(shadowOf(entry).getNextStartedActivityForResult());
        menu(R.id.action_playlist);
        ListView list = list(R.id.lstYtVideo, 2);
        assertEquals(ACCOUNT, YouTubeSingleton.getAccount());
        assertEquals("Car Trip Songs", text(list.getChildAt(0), R.id.tvVideoTitle));
        // The channel and the avatar arrive after the playlists, so they are awaited separately.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return YoutubeManager.mMyLoginChannel != null && YoutubeManager.icon != null;
            }
        }));
        menu(R.id.action_music);
        assertEquals("Kid Parent's YouTube", text(list(R.id.lstMusic, 3).getChildAt(1), R.id.tvVideoTitle));
        menu(R.id.action_youtube_setting);
        assertEquals(ACCOUNT, text(page(), R.id.txtAccountName));
        assertEquals("Sign out", text(page(), R.id.btnSignIn));
    }

    @Test
    public void playlistsPageListsPlaysAndCreates() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        start();
        signIn();
        menu(R.id.action_playlist);
        ListView list = list(R.id.lstYtVideo, 2);
        assertEquals("Car Trip Songs", text(list.getChildAt(0), R.id.tvVideoTitle));
        assertEquals("3", text(list.getChildAt(0), R.id.tvDuration));
        assertEquals("Bedtime", text(list.getChildAt(1), R.id.tvVideoTitle));
        assertEquals("2", text(list.getChildAt(1), R.id.tvDuration));

        list.getChildAt(0).performClick();
        assertEquals(Arrays.asList("The Wheels on the Bus | Sing-Along", "Five Little Ducks | Counting Song",
                "Five Little Monkeys | Jumping on the Bed"), played("Car Trip Songs"));

        // The create dialog is opened straight through YoutubeManager with the playlists page's
        // tag.
        YoutubeManager.showDialog(entry, YoutubePlaylistFragment.TAG);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etPlaylist)).setText("Picnic Songs");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The new playlist appears as the third and last row.
        list = list(R.id.lstYtVideo, 3);
        assertEquals("Picnic Songs", text(list.getChildAt(2), R.id.tvVideoTitle));
        // The server also lists it, in the same order.
        assertEquals(Arrays.asList("Car Trip Songs", "Bedtime", "Picnic Songs"), serverTitles("playlists?mine=true"));

        // Back before a playlist's delete ends, the playlists page stays up.
        entry.onPlaylistSelect(CAR_TRIP, "Car Trip Songs");
        menu(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Back is pressed right after the confirm, while the delete is still in flight.
        entry.onBackPressed();
        settle();
        assertTrue(entry.getCurrentFragment() instanceof YoutubePlaylistFragment);
    }

    @Test
    public void playlistDetailPlaysDeletesItemAndPlaylist() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        start();
        signIn();
        // onPlaylistSelect opens the detail page for the given id and name without a tap on the
        // list.
        entry.onPlaylistSelect(CAR_TRIP, "Car Trip Songs");
        assertEquals("Car Trip Songs", text(page(), R.id.tvPlaylistOwner));
        ListView list = list(R.id.lstYtVideo, 3);
        assertEquals("The Wheels on the Bus | Sing-Along", text(list.getChildAt(0), R.id.tvVideoTitle));

        // Background play sends the whole list, starting at the tapped row.
        list.getChildAt(1).findViewById(R.id.tvBackgroundPlay).performClick();
        // Playback starts at the tapped row and wraps around the list. Tapping row 1 of 3 sends
        // rows 1, 2 and then 0.
        assertEquals(Arrays.asList("Five Little Ducks | Counting Song", "Five Little Monkeys | Jumping on the Bed",
                "The Wheels on the Bus | Sing-Along"), played("YtPlaylistItemAdapter"));

        // The row menu deletes the first item; the list reloads without it.
        list.getChildAt(0).findViewById(R.id.imgDropDownMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the menu item, rather than by tapping a
        // shown item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.delFromPlayList));
        // The list reloads with two rows, and the server confirms which item was removed.
        list = list(R.id.lstYtVideo, 2);
        assertEquals("Five Little Ducks | Counting Song", text(list.getChildAt(0), R.id.tvVideoTitle));
        assertEquals(Arrays.asList("Five Little Ducks | Counting Song", "Five Little Monkeys | Jumping on the Bed"),
                serverTitles("playlistItems?playlistId=" + CAR_TRIP));

        // Deleting the playlist returns to the playlists page, which no longer lists it.
        menu(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return entry.getCurrentFragment() instanceof YoutubePlaylistFragment;
            }
        }));
        // Only Bedtime is left, both on the page and on the server.
        list = list(R.id.lstYtVideo, 1);
        assertEquals("Bedtime", text(list.getChildAt(0), R.id.tvVideoTitle));
        assertEquals(Arrays.asList("Bedtime"), serverTitles("playlists?mine=true"));

        // The screen turns while Bedtime is deleted; the delete ends without the old page.
        entry.onPlaylistSelect("PLkidParentBedtimeSongs00000000002", "Bedtime");
        menu(R.id.action_delete);
        // The gate is set before the confirm, so the delete task queues behind it. The screen then
        // turns while the delete cannot run, and the open gate lets it finish afterwards.
        CountDownLatch slow = holdTasks();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        entry.recreate();
        settle();
        slow.countDown();
        settle();
        // An empty server list shows that the delete completed even though the page that started
        // it is gone.
        assertEquals(Arrays.asList(), serverTitles("playlists?mine=true"));
    }

    @Test
    public void playlistItemThumbnailOpensPlayer() throws Exception {
        start();
        signIn();
        entry.onPlaylistSelect(CAR_TRIP, "Car Trip Songs");
        // Tapping the third row's thumbnail opens the player for that video.
        list(R.id.lstYtVideo, 3).getChildAt(2).findViewById(R.id.imgThumbnail).performClick();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return top() instanceof YoutubePlayActivity;
            }
        }));
        // The player receives the video id under YoutubeManager's YOUTUBE_ID key.
        assertEquals("fiveMonkeys", top().getIntent().getStringExtra(YoutubeManager.YOUTUBE_ID));
    }

    @Test
    public void subscriptionsPageListsTheChannelsOfTheAccountSignedInNow() throws Exception {
        start();
        // The screen turns while the channels load; only the new page takes them.
        CountDownLatch slow = holdTasks();
        menu(R.id.action_subscription);
        entry.recreate();
        settle();
        slow.countDown();
        // After recreate the old entry is stale, so the new instance is taken from the top.
        entry = (YoutubeEntryActivity) top();
        // While signed out the subscriptions page ends up empty.
        list(R.id.lstYtVideo, 0);
        signIn();
        menu(R.id.action_subscription);
        ListView list = list(R.id.lstYtVideo, 2);
        assertEquals("Sunny Sprout Songs", text(list.getChildAt(0), R.id.tvVideoTitle));
        assertEquals("Moonbeam Lullabies", text(list.getChildAt(1), R.id.tvVideoTitle));

        menu(R.id.action_youtube_setting);
        // After signing out, the subscriptions page again shows no channels, so its list follows
        // the account signed in now.
        page().findViewById(R.id.btnSignIn).performClick();
        menu(R.id.action_subscription);
        list(R.id.lstYtVideo, 0);
    }
}
