/*
 * Robolectric tests for the main grid page on a fixed 411x820dp screen, run against the app's
 * local YouTube server. setUp mimics a fresh process: it rebuilds YoutubeMainCache through
 * newProcess, empties the favourites and history caches and the YoutubeManager playlist, and
 * presets the stored flags so that no EULA or data notice gets in the way unless a test resets
 * them. open launches YoutubeEntryActivity directly and waits for grid cells. Assertions then read
 * the laid-out cells, the search field's popup, popup menus, dialog fragments found by tag, and
 * the playlist contents that the server reports through YouTubeSingleton's credentialed client.
 */
package com.pelsavio.drtube.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import android.support.v7.view.menu.ActionMenuItemView;

import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.Video;
import com.pelsavio.drtube.DeviceHost;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.SharedPrefHelper;
import com.pelsavio.drtube.activity.YoutubeEntryActivity;
import com.pelsavio.drtube.youtube.YouTubeSingleton;
import com.pelsavio.drtube.youtube.YoutubeHistoryCache;
import com.pelsavio.drtube.youtube.YoutubeLoginManager;
import com.pelsavio.drtube.youtube.YoutubeLoveCache;
import com.pelsavio.drtube.youtube.YoutubeMainCache;
import com.pelsavio.drtube.youtube.YoutubeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import standin.YouTubeServer;

/** The main grid: default playlist, search, suggestions, clear, favourites, tips, data notice, "more" menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class YoutubeSearchFragmentTest extends DeviceHost {
    // The stand-in's US default playlist.
    private static final Set<String> DEFAULT = new HashSet<>(Arrays.asList(
            "The Wheels on the Bus | Sing-Along", "Twinkle Twinkle Little Star | Bedtime Lullaby",
            "Old MacDonald Had a Farm | Animal Sounds Song", "Five Little Ducks | Counting Song",
            "Five Little Monkeys | Jumping on the Bed", "Spooky Skeleton Dance | Halloween Song"));
    /**
     * The two default titles a search for "five" returns; search waits for this set, whatever word
     * it is given.
     */
    private static final Set<String> FIVE = new HashSet<>(Arrays.asList(
            "Five Little Ducks | Counting Song", "Five Little Monkeys | Jumping on the Bed"));
    /**
     * The id of the account's "Bedtime" playlist, used to read back its items after an insert.
     */
    private static final String BEDTIME = "PLkidParentBedtimeSongs00000000002";

    /**
     * Kept so that a test can stop the server and show that data comes from the cache.
     */
    private YouTubeServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before the server starts, so no in-memory videos remain from an earlier test.
        newProcess();
        YoutubeLoveCache.clearSharePref();
        YoutubeHistoryCache.clearSharePref();
        YoutubeManager.updatePlaylist(null);
        server = startServers();
        // Stored by earlier starts: the licence accepted, the data notice seen, the tip shown twice.
        SharedPrefHelper.setEulaAccepted(true);
        SharedPrefHelper.setGDPRShown(true);
        SharedPrefHelper.setAddToFavoriteCount(2);
    }

    @Test
    public void firstStartLoadsDefaultPlaylistAndLaterStartShowsItFromCache() throws Exception {
        open();
        assertEquals(DEFAULT, titles());
        // Codes 7 then 2: the playlist's ids are stored, and the videos kept in YoutubeMainCache.
        String[] ids = SharedPrefHelper.getYoutubeDefaultMusics("US");
        // Six ids are stored for region US, one for each default video.
        assertEquals(6, ids.length);
        // Every id must still resolve after the in-memory cache has been replaced, so the videos
        // were written to storage, not only kept in memory.
        newProcess();
        for (String id : ids) {
            assertNotNull(id, YoutubeMainCache.get(id));
        }
        // The duration stays the ISO 8601 text "PT2M20S", meaning two minutes twenty seconds,
        // rather than being converted.
        assertEquals("PT2M20S", YoutubeMainCache.get("XypJqDYqwnw").getDuration());

        // With the server stopped, the second open can fill the grid only from stored data.
        server.stop();
        open();
        assertEquals(DEFAULT, titles());
    }

    @Test
    public void enterSearchesTheWordAndAnEmptyQueryNothing() throws Exception {
        open();
        AutoCompleteTextView field = field();
        // A query of spaces alone must leave the default grid in place and must not mark the query
        // as saved.
        field.setText("   ");
        enter(field);
        settle();
        assertEquals(DEFAULT, titles());
        assertFalse(page().isSaveQueryItem());

        field.setText("five");
        enter(field);
        assertTrue(waitForTitles(FIVE));
    }

    @Test
    public void typingSuggestsTitlesAndPickingOneSearchesIt() throws Exception {
        open();
        final AutoCompleteTextView field = field();
        field.setText("five");
        // Suggestions must show in a popup in exactly this order, since the check compares lists.
        assertTrue(waitForSuggestions(field, "Five Little Ducks | Counting Song", "Five Little Monkeys | Jumping on the Bed"));
        // None: the list empties (the XML's toplevel is then empty).
        field.setText("zz");
        assertTrue(waitForSuggestions(field));
        // A single suggestion too (the XML then holds one element, not a list).
        field.setText("old");
        assertTrue(waitForSuggestions(field, "Old MacDonald Had a Farm | Animal Sounds Song"));

        // Choosing the first suggestion runs a search whose grid holds that title alone.
        field.setListSelection(0);
        field.performCompletion();
        assertTrue(waitForTitles(new HashSet<>(Arrays.asList("Old MacDonald Had a Farm | Animal Sounds Song"))));
    }

    @Test
    public void clearBringsTheDefaultGridBack() throws Exception {
        open();
        search("five");
        // The clear icon empties the field and restores the default grid; emptying the field by
        // typing does the same.
        top().findViewById(R.id.imgCleanText).performClick();
        assertEquals("", field().getText().toString());
        assertTrue(waitForTitles(DEFAULT));

        search("five");
        field().setText("");
        assertTrue(waitForTitles(DEFAULT));
    }

    @Test
    public void heartAddsToFavouritesAndSecondTapRemoves() throws Exception {
        open();
        // Read before the tap, because the grid may be rebuilt afterwards.
        String id = videoId(0);
        ImageView heart = (ImageView) grid().getChildAt(0).findViewById(R.id.imgLove);
        // The favourite menu icon starts grey while the cache holds no favourites.
        assertEquals(R.mipmap.icon_heart_gray, favouriteIcon());
        heart.performClick();
        assertTrue(YoutubeLoveCache.getsInstance().contain(id));
        // settle lets the menu refresh before its icon is read.
        settle();
        assertEquals(R.mipmap.icon_heart, favouriteIcon());
        // The second tap removes it; the code refreshes the menu icon on adding only.
        heart.performClick();
        assertFalse(YoutubeLoveCache.getsInstance().contain(id));
    }

    @Test
    public void firstStartShowsTheDataNoticeThenTheTips() throws Exception {
        // Undoes setUp's flags so this start behaves like the very first one.
        SharedPrefHelper.setGDPRShown(false);
        SharedPrefHelper.setAddToFavoriteCount(0);
        open();
        settle();
        // The notice is read from the page's gdprDialog field, not looked up by tag.
        AlertDialog notice = page().gdprDialog;
        assertTrue(notice.isShowing());
        // The favourite tip waits until the notice is accepted.
        assertNull(shownDialog(TipToAddFavoriteDialogFragment.TAG));
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(SharedPrefHelper.isGDPRShown());
        DialogFragment tip = waitForDialog(TipToAddFavoriteDialogFragment.TAG);
        // Tapping the tip itself adds nothing to favourites.
        tip.getView().performClick();
        assertTrue(YoutubeLoveCache.isEmpty());

        // My lists with no favourites yet: the tip there leads back to the grid.
        shadowOf(top()).clickMenuItem(R.id.action_music);
        tip = waitForDialog(TipStartToAddFavoriteDialogFragment.TAG);
        tip.getView().findViewById(R.id.rlClickTip).performClick();
        assertTrue(((YoutubeEntryActivity) top()).getCurrentFragment() instanceof YoutubeSearchFragment);
    }

    @Test
    public void moreAsksToSignInThenDeletesFromHistoryOnTheDefaultGrid() throws Exception {
        open();
        String id = videoId(0);
        // Signed out, "more" opens the account chooser instead of a popup menu.
        more(0);
        settle();
        Intent picker = otherApps.get(otherApps.size() - 1);
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", picker.getAction());
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
        shadowOf(top()).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
        assertEquals(ACCOUNT, SharedPrefHelper.getYoutubeAccountName());

        // The video is put into history so that its deletion can be seen.
        YoutubeHistoryCache.getsInstance().put(id, new Date());
        more(0);
        pick(R.id.delFromPlayList);
        assertFalse(YoutubeHistoryCache.get().contains(id));
        // After the deletion the grid goes back to the default playlist.
        assertTrue(waitForTitles(DEFAULT));
    }

    @Test
    public void addToPlaylistInsertsTheVideoOrCreatesAPlaylistWithIt() throws Exception {
        // Logging in directly lets "more" open its popup menu without the chooser.
        YoutubeLoginManager.getsInstance().login(ACCOUNT);
        open();
        search("five");
        final String id = videoId(0);
        more(0);
        pick(R.id.addToplayList);
        ListView rows = ((AlertDialog) waitForDialog(Add2SelectedPlaylistFragment.TAG).getDialog()).getListView();
        // Row 0 is the create entry; the account's two playlists follow in server order, and every
        // row's item is a Playlist.
        assertEquals(Arrays.asList("Create a playlist", "Car Trip Songs", "Bedtime"), playlistTitles(rows.getAdapter()));
        // Position 2 is the "Bedtime" row, whose items the wait then polls for this video.
        rows.performItemClick(null, 2, 2);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return itemsOf(BEDTIME).contains(id);
            }
        }));

        more(0);
        pick(R.id.addToplayList);
        rows = ((AlertDialog) waitForDialog(Add2SelectedPlaylistFragment.TAG).getDialog()).getListView();
        // Row 0 opens the name prompt, which is the latest dialog once settle has run.
        rows.performItemClick(null, 0, 0);
        settle();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.etPlaylist)).setText("Road Trip");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Polls the account's playlists until "Road Trip" exists and holds this video
                // alone.
                for (Playlist p : YouTubeSingleton.getYouTubeWithCredentials().playlists().list("snippet")
                        .setMine(true).execute().getItems()) {
                    if (p.getSnippet().getTitle().equals("Road Trip")) {
                        return itemsOf(p.getId()).equals(Arrays.asList(id));
                    }
                }
                return false;
            }
        }));
    }

    // ---- helpers ----

    /** What a new process does to the videos the app keeps in memory: it reloads them from storage. */
    private static void newProcess() throws Exception {
        // Swaps in an empty map for the static cache and clears the singleton, so that
        // getsInstance builds a new instance and reloads from storage; skipping the sInstance
        // reset would keep the old instance.
        Field cache = YoutubeMainCache.class.getDeclaredField("userCache");
        cache.setAccessible(true);
        cache.set(null, new ConcurrentHashMap<>());
        Field instance = YoutubeMainCache.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        YoutubeMainCache.getsInstance();
    }

    private void open() throws Exception {
        // Launched directly, without the landing page, because setUp has already stored the EULA
        // as accepted.
        launch(YoutubeEntryActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for laid-out child views, not for the adapter count, because titles reads
                // the children.
                return grid().getChildCount() > 0;
            }
        }));
    }

    private YoutubeSearchFragment page() {
        return (YoutubeSearchFragment) ((YoutubeEntryActivity) top()).getCurrentFragment();
    }

    private GridView grid() {
        return (GridView) top().findViewById(R.id.gridVideo);
    }

    private AutoCompleteTextView field() {
        return (AutoCompleteTextView) top().findViewById(R.id.edYtVideo);
    }

    private static void enter(View field) {
        // The Enter key is sent as a down event followed by an up event, as a keyboard would send
        // it.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private void search(String word) throws Exception {
        field().setText(word);
        enter(field());
        assertTrue(waitForTitles(FIVE));
    }

    /** The titles the grid shows. */
    private Set<String> titles() {
        Set<String> out = new HashSet<>();
        // Only the cells currently laid out are read, not every item in the adapter.
        for (int i = 0; i < grid().getChildCount(); i++) {
            out.add(((TextView) grid().getChildAt(i).findViewById(R.id.tvVideoTitle)).getText().toString());
        }
        return out;
    }

    private boolean waitForTitles(final Set<String> expected) throws Exception {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return titles().equals(expected);
            }
        });
    }

    private boolean waitForSuggestions(final AutoCompleteTextView field, final String... expected) throws Exception {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Object> shown = new ArrayList<>();
                // The adapter may still be null while the first filter runs, so it is checked on
                // every pass.
                for (int i = 0; field.getAdapter() != null && i < field.getAdapter().getCount(); i++) {
                    shown.add(field.getAdapter().getItem(i));
                }
                // With no expected values, this passes only when the popup is showing but empty.
                return field.isPopupShowing() && shown.equals(Arrays.asList(expected));
            }
        });
    }

    private String videoId(int position) {
        // The grid's adapter items are Video models, so the id comes from the data and not from
        // the view.
        return ((Video) grid().getAdapter().getItem(position)).getId();
    }

    /** Taps "more" on a cell. */
    private void more(int position) {
        grid().getChildAt(position).findViewById(R.id.imgDropDownMenu).performClick();
    }

    /** Picks an item of the menu "more" opened. */
    private void pick(int item) throws Exception {
        // Calls the popup's listener directly with the chosen item, then lets the resulting work
        // run.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        settle();
    }

    private DialogFragment shownDialog(String tag) {
        DialogFragment f = (DialogFragment) top().getFragmentManager().findFragmentByTag(tag);
        // A fragment found by tag counts only while its dialog exists and is showing; otherwise
        // null.
        return f != null && f.getDialog() != null && f.getDialog().isShowing() ? f : null;
    }

    private DialogFragment waitForDialog(final String tag) throws Exception {
        // The tag becomes the assertion message, so a timeout names the dialog that never showed.
        assertTrue(tag, waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownDialog(tag) != null;
            }
        }));
        return shownDialog(tag);
    }

    private static List<String> playlistTitles(ListAdapter rows) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            out.add(((Playlist) rows.getItem(i)).getSnippet().getTitle());
        }
        return out;
    }

    /** The videos of a playlist as the stand-in now holds them. */
    private static List<String> itemsOf(String playlistId) throws Exception {
        List<String> out = new ArrayList<>();
        // Requests only the contentDetails part and returns the video ids in the server's order.
        for (PlaylistItem it : YouTubeSingleton.getYouTubeWithCredentials().playlistItems().list("contentDetails")
                .setPlaylistId(playlistId).execute().getItems()) {
            out.add(it.getContentDetails().getVideoId());
        }
        return out;
    }

    private int favouriteIcon() {
        ActionMenuItemView item = (ActionMenuItemView) top().findViewById(R.id.action_favorite);
        // The shadow of the drawable gives the resource id it was created from, which the tests
        // compare with the mipmap ids.
        return shadowOf(item.getItemData().getIcon()).getCreatedFromResId();
    }
}
