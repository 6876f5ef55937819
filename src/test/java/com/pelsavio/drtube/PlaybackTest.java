/*
 * Robolectric tests for the playlist screen, the single-video screen and the floating player
 * service, checking which video each screen's player view shows, which video the floating
 * service's tracker holds, what the floating list queues, and what broadcasts go out. Each test
 * clicks views, then calls deliverNext to hand the next started service intent to its service, and
 * calls idle to run the main looper's due tasks. The floating service lives in the shared floating
 * field across deliveries within one test: it is created on the first delivery, cleared when the
 * service stops itself, and destroyed after each test. Timed steps move the looper's clock with
 * idleFor.
 */
package com.pelsavio.drtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.pelsavio.drtube.activity.YoutubeMusicActivity;
import com.pelsavio.drtube.activity.YoutubePlayActivity;
import com.pelsavio.drtube.youtube.YouTubeSingleton;
import com.pelsavio.drtube.youtube.YoutubeManager;
import com.pelsavio.drtube.youtube.background.BackgroundAudioService;
import com.pelsavio.drtube.youtube.background.FloatingYoutubeService;
import com.pelsavio.drtube.youtube.background.model.YouTubeVideo;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The floating player, the background audio service, the single-video and the playlist player. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends DeviceHost {
    /**
     * Seven video ids in a fixed order; playlist(n, pos) takes the first n, so item i of a
     * playlist intent is always ID[i], and any n above seven would overrun the array.
     */
    static final String[] ID = {"GG90TQUd7Ac", "qKNj5zG3NjA", "MsOBfRuo_lY", "XypJqDYqwnw", "fiveMonkeys",
            "skelDance01", "7WXP87cq-4Y"};
    /**
     * Application context used to send broadcasts and to reach the window manager in overlay.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Controller for the one FloatingYoutubeService instance that all deliveries in a test share;
     * it is null before the first delivery and again once the service has stopped itself.
     */
    private ServiceController<FloatingYoutubeService> floating;

    /**
     * Overlay permission is granted before each test so background play can start the floating
     * service directly; one test switches it off to reach the permission request.
     */
    @Before
    public void overlayAllowed() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stopFloating() {
        // The null check covers tests that never started the floating service and tests where
        // deliverNext already destroyed it.
        if (floating != null) {
            floating.destroy();
        }
    }

    /**
     * Four videos, starting at position 1. After a tap on row 2, background play hands the
     * floating service a queue rotated to begin at the chosen video: ID[2], ID[3], ID[0], ID[1].
     * The reported position is therefore 0.
     */
    @Test
    public void fourVideosTapOnThirdThenBackgroundPlayPlaysThird() {
        Activity music = launch(YoutubeMusicActivity.class, playlist(4, 1));
        idle();
        assertEquals(ID[1], shownVideo(music));
        ListView list = (ListView) music.findViewById(R.id.lstMusic);
        // performClick on the row view that the adapter builds for position 2, so only a click
        // handler set on that row view runs, not the list's item-click listener.
        list.getAdapter().getView(2, null, list).performClick();
        idle();
        assertEquals(ID[2], shownVideo(music));

        music.findViewById(R.id.tvBackgroundPlay).performClick();
        // deliverNext returns false when no service intent was started, so this shows that the
        // click started a service.
        assertTrue(deliverNext());
        idle();
        assertEquals(ID[2], floating.get().getTracker().getVideoId());
        assertEquals(Arrays.asList(ID[2], ID[3], ID[0], ID[1]), queue());
        // Position 0 means the chosen video is first in the rotated queue, not its index 2 in the
        // screen's list.
        assertEquals(0, lastPlayedPos());
        assertTrue(sent(FloatingYoutubeService.ACTION_BACKGROUND_YOUTUBE_SERVICES));
    }

    /**
     * The row is clicked after create but before start and resume. The screen still shows ID[3]
     * afterwards, which shows the early tap had no effect.
     */
    @Test
    public void musicScreenIgnoresTapBeforePlayerIsReadyThenPlaysOnToNextVideo() {
        ActivityController<YoutubeMusicActivity> screen = Robolectric.buildActivity(YoutubeMusicActivity.class,
                playlist(4, 3)).create();
        Activity music = screen.get();
        ListView list = (ListView) music.findViewById(R.id.lstMusic);
        list.getAdapter().getView(0, null, list).performClick();
        screen.start().resume().visible();
        idle();
        assertEquals(ID[3], shownVideo(music));
        // The video ends: the next one, here the first, plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(ID[0], shownVideo(music));
    }

    @Test
    public void overlayAllowedAfterBackgroundPlayPlaysTheChosenVideo() {
        // With overlay drawing refused, background play asks for the permission through
        // startActivityForResult with request code 2001 instead of starting a service.
        ShadowSettings.setCanDrawOverlays(false);
        Activity music = launch(YoutubeMusicActivity.class, playlist(4, 2));
        idle();
        music.findViewById(R.id.tvBackgroundPlay).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(music).getNextStartedActivityForResult();
        assertEquals(2001, ask.requestCode);
        // The permission is granted before the result arrives. The screen then goes on to start
        // the floating service even though the result code is RESULT_CANCELED, so it does not
        // depend on RESULT_OK.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(music).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertTrue(deliverNext());
        idle();
        assertEquals(ID[2], floating.get().getTracker().getVideoId());
    }

    /**
     * Seven videos starting at 5. The first delivery queues only five, ID[5], ID[6], ID[0], ID[1],
     * ID[2]. The second delivery completes the rotated list and leaves the current index at 0.
     */
    @Test
    public void sevenVideosPreviewThenWholeListThenNextAndTap() {
        Activity music = launch(YoutubeMusicActivity.class, playlist(7, 5));
        idle();
        assertEquals(ID[5], shownVideo(music));
        music.findViewById(R.id.tvBackgroundPlay).performClick();

        assertTrue(deliverNext());
        idle();
        assertEquals(ID[5], floating.get().getTracker().getVideoId());
        assertEquals(Arrays.asList(ID[5], ID[6], ID[0], ID[1], ID[2]), queue());
        // The floating title here is the sending screen's class name, while the play screen test
        // passes its own title.
        assertEquals("YoutubeMusicActivity", floating.get().getTitle());

        // A second service intent follows the first; it goes to the same service instance held in
        // floating.
        assertTrue(deliverNext());
        idle();
        assertEquals(Arrays.asList(ID[5], ID[6], ID[0], ID[1], ID[2], ID[3], ID[4]), queue());
        assertEquals(ID[5], floating.get().getTracker().getVideoId());
        assertEquals(0, floating.get().getCurrentSongIndex());

        // The video ends: the next one in the queue plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(ID[6], floating.get().getTracker().getVideoId());
        // Position 1 in the rotated queue is ID[6], the video that follows ID[5].
        assertEquals(1, lastPlayedPos());

        // A tap on the sixth row plays it.
        ListView list = (ListView) overlay().findViewById(R.id.lstFloating);
        // Queue index 5 maps back to original index (5 + 5) % 7 = 3, which is why ID[3] plays and
        // both the index and the broadcast position read 5.
        list.getAdapter().getView(5, null, list).performClick();
        idle();
        assertEquals(ID[3], floating.get().getTracker().getVideoId());
        assertEquals(5, floating.get().getCurrentSongIndex());
        assertEquals(5, lastPlayedPos());
    }

    /**
     * A single video opened with a title. It goes to the floating service as a one-item queue, is
     * resumed at a given time, is paused by screen-off, and is then stopped.
     */
    @Test
    public void playScreenPlaysItsVideoThenBackgroundResumeScreenOffAndStop() throws Exception {
        Activity play = launch(YoutubePlayActivity.class, new Intent().putExtra(YoutubeManager.YOUTUBE_ID, ID[0])
                .putExtra(YoutubeManager.YOUTUBE_TITLE, "Twinkle").putExtra(YoutubeManager.YOUTUBE_FROM, "test"));
        idle();
        assertEquals(ID[0], shownVideo(play));

        play.findViewById(R.id.tvBackgroundPlay).performClick();
        assertTrue(deliverNext());
        idle();
        assertEquals(ID[0], floating.get().getTracker().getVideoId());
        assertEquals(PlayerConstants.PlayerState.PLAYING, floating.get().getTracker().getState());
        assertEquals(Arrays.asList(ID[0]), queue());
        assertEquals("Twinkle", floating.get().getTitle());
        // The user is sent to the launcher.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !otherApps.isEmpty();
            }
        });
        assertTrue(otherApps.get(0).hasCategory(Intent.CATEGORY_HOME));

        // 12000 is in milliseconds, so the tracker reads 12 seconds, checked within 0.01.
        YoutubeManager.resumeVideoAt(play, 12000);
        assertTrue(deliverNext());
        assertEquals(12f, floating.get().getTracker().getCurrentSecond(), 0.01f);

        // Background play is off by default: the screen going off pauses the player.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(PlayerConstants.PlayerState.PAUSED, floating.get().getTracker().getState());

        // The stop intent makes the service stop itself, so deliverNext destroys it and clears
        // floating. The overlay scan then finds no floating window left.
        YoutubeManager.stopBackgroundVideo(play);
        assertTrue(deliverNext());
        assertNull(floating);
        assertNull(overlay());
    }

    /**
     * Adding to a playlist needs an account. The first tap goes to the account picker; once an
     * account name comes back, a second tap shows the name dialog.
     */
    @Test
    public void playScreenAsksForAccountThenAddsItsVideoToNewPlaylist() throws Exception {
        startServers();
        Activity play = launch(YoutubePlayActivity.class, new Intent().putExtra(YoutubeManager.YOUTUBE_ID, ID[2])
                .putExtra(YoutubeManager.YOUTUBE_TITLE, "Old MacDonald"));
        // Signed out, the button opens the account picker and no dialog.
        play.findViewById(R.id.tvAddToPlaylist).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        ShadowActivity.IntentForResult picker = shadowOf(play).getNextStartedActivityForResult();
        // 1004 is the request code the play screen uses for the account picker; the result carries
        // ACCOUNT as the chosen name.
        assertEquals(1004, picker.requestCode);
        shadowOf(play).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));

        play.findViewById(R.id.tvAddToPlaylist).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPlaylist)).setText("Farm Songs");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A one-element array, so the anonymous Callable can hand its finding back to the test.
        final String[] videoId = new String[1];
        // Polls the server for the signed-in user's playlists until one titled Farm Songs holds an
        // item, then reads that first item's video id.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (Playlist p : YouTubeSingleton.getYouTubeWithCredentials().playlists().list("snippet")
                        .setMine(true).execute().getItems()) {
                    if ("Farm Songs".equals(p.getSnippet().getTitle())) {
                        List<PlaylistItem> items = YouTubeSingleton.getYouTubeWithCredentials().playlistItems()
                                .list("snippet").setPlaylistId(p.getId()).execute().getItems();
                        // An empty playlist leaves the id null, so polling continues.
                        videoId[0] = items.isEmpty() ? null : items.get(0).getSnippet().getResourceId().getVideoId();
                    }
                }
                return videoId[0] != null;
            }
        }));
        assertEquals(ID[2], videoId[0]);
    }

    /** The playlist intent YoutubeManager.playMusic builds: the first n videos, starting at pos. */
    private static Intent playlist(int n, int pos) {
        ArrayList<YouTubeVideo> videos = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            videos.add(new YouTubeVideo(ID[i], "Video " + i, "Channel", null));
        }
        return new Intent().putExtra("YT_PLAYLIST", videos).putExtra("YT_PLAYLIST_VIDEO_POS", pos)
                .putExtra("YT_PLAYLIST_NAME", "Songs");
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock. The other test
     * classes use it too.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The video id the YouTube player stand-in of a screen shows. */
    static String shownVideo(Activity activity) {
        // Throws NullPointerException if no fragment is tagged youtube. It expects the fragment's
        // root view to hold a TextView as its first child.
        ViewGroup frame = (ViewGroup) activity.getFragmentManager().findFragmentByTag("youtube").getView();
        return ((TextView) frame.getChildAt(0)).getText().toString();
    }

    /** Android's part: hands the next intent the app sent to a service to that service. */
    private boolean deliverNext() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (next == null) {
            return false;
        }
        if (next.getComponent().getClassName().equals(BackgroundAudioService.class.getName())) {
            Robolectric.buildService(BackgroundAudioService.class, next).create().startCommand(0, 1).destroy();
            return true;
        }
        if (floating == null) {
            floating = Robolectric.buildService(FloatingYoutubeService.class, next).create();
        }
        floating.withIntent(next).startCommand(0, 1);
        if (shadowOf(floating.get()).isStoppedBySelf()) {
            floating.destroy();
            floating = null;
        }
        return true;
    }

    /** The floating window among the windows on screen, or null. */
    private View overlay() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.lstFloating) != null) {
                return v;
            }
        }
        return null;
    }

    /** The video ids the floating list shows. */
    private List<String> queue() {
        ListView list = (ListView) overlay().findViewById(R.id.lstFloating);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((YouTubeVideo) list.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    /**
     * True if any broadcast the application has sent so far carried the given action.
     */
    private boolean sent(String action) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each matching broadcast overwrites pos, so the latest position sent wins; the result is -1
     * if none was sent or the extra was absent.
     */
    private int lastPlayedPos() {
        int pos = -1;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (FloatingYoutubeService.ACTION_FLOATING_YOUTUBE_SERVICE.equals(i.getAction())) {
                pos = i.getIntExtra(FloatingYoutubeService.EXTRA_POS_CURRENT_PLAY, -1);
            }
        }
        return pos;
    }
}
