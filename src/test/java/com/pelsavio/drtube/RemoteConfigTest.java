/*
 * Tests that values from FirebaseRemoteConfigSingleton reach PlaylistManager and SharedPrefHelper,
 * and that the landing flow then fills its video grid from the remote playlist. The remote helper
 * writes key=value lines into a per-test folder and points the drtube.stubs.data property at it,
 * so it must run before startConfig. startConfig clears Remote Config's static instance and builds
 * a new singleton whose fetch is applied once the main looper idles. After each test the property
 * is cleared and config is restarted, because PlaylistManager keeps its state for the whole JVM.
 */
package com.pelsavio.drtube;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.google.api.services.youtube.model.Video;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pelsavio.drtube.activity.LandingPageActivity;
import com.pelsavio.drtube.activity.YoutubeEntryActivity;
import com.pelsavio.drtube.youtube.PlaylistManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/** Remote Config values (the stand-in's file) reach PlaylistManager, and the main grid follows them. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest extends DeviceHost {
    /**
     * The playlist id that getPlaylistId must return when PLAYLIST_IDS_FROM_FIREBASE maps "US" to
     * it.
     */
    private static final String CAR_TRIP = "PLkidParentCarTripSongs00000000001";

    /**
     * A fresh folder for each test that JUnit deletes afterwards, so files from one test never
     * reach the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Puts the shipped values back: PlaylistManager lives on in this JVM as in one process. */
    @After
    public void shippedValues() throws Exception {
        // Cleared before startConfig so the restart reads the default data location rather than
        // this test's folder.
        System.clearProperty("drtube.stubs.data");
        startConfig();
        PlaylistManager.getsInstance().setVideoIdsFromFirebase(null);
    }

    @Test
    public void fetchSetsPlaylistManagerFromRemoteValues() throws Exception {
        // YOUTUBE_RECOMMEND_VIDEOS has a space after its comma, yet the second id comes back as
        // fiveMonkeys, so entries are trimmed; PLAYLIST_FROM_FIREBASE has no space.
        remote("PLAYLIST_POLICY=1",
                "PLAYLIST_IDS_FROM_FIREBASE={\"US\":\"" + CAR_TRIP + "\"}",
                "PLAYLIST_FROM_FIREBASE=qKNj5zG3NjA,fiveMonkeys",
                "NUM_SHOW_IN_SEARCH_RESULT=25",
                "SEARCH_ITEM_POSTFIX=songs",
                "YOUTUBE_RECOMMEND_VIDEOS=qKNj5zG3NjA, fiveMonkeys");
        FirebaseRemoteConfigSingleton config = startConfig();
        PlaylistManager playlists = PlaylistManager.getsInstance();
        assertEquals(1, playlists.getPolicy());
        assertEquals(1, SharedPrefHelper.getFirebasePolicy());
        assertTrue(SharedPrefHelper.getNeedUpdateMusicIds());
        assertEquals(CAR_TRIP, playlists.getPlaylistId());
        assertArrayEquals(new String[]{"qKNj5zG3NjA", "fiveMonkeys"}, playlists.getPlaylist());
        assertEquals(25, playlists.getNumShowInSearchResult());
        assertEquals("songs", playlists.getPostFixForSeach());
        assertArrayEquals(new String[]{"qKNj5zG3NjA", "fiveMonkeys"}, config.getRecommendVideos());

        // Malformed values leave what the app holds.
        remote("PLAYLIST_POLICY=two", "PLAYLIST_IDS_FROM_FIREBASE=[]", "NUM_SHOW_IN_SEARCH_RESULT=many");
        // A day later (the fetch's cache age) the app fetches again.
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        // The fetch completes on the main looper, so idle must run before the values are checked.
        config.fetchValue();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, playlists.getPolicy());
        assertEquals(CAR_TRIP, playlists.getPlaylistId());
        assertEquals(25, playlists.getNumShowInSearchResult());
    }

    @Test
    public void mainGridUsesRemotePlaylistUnderPolicyOne() throws Exception {
        remote("PLAYLIST_POLICY=1", "PLAYLIST_IDS_FROM_FIREBASE={\"US\":\"" + CAR_TRIP + "\"}");
        // The property points all data lookups at this folder, so the YouTube data file is copied
        // there next to the config file.
        Files.copy(new File("stubs/data/youtube.json").toPath(), new File(folder.getRoot(), "youtube.json").toPath());
        startServers();
        startConfig();
        launch(LandingPageActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        SettingPagesTest.acceptEula(this);
        // Polls until the top screen is YoutubeEntryActivity and its grid holds at least one item.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GridView grid = (GridView) top().findViewById(R.id.gridVideo);
                return top() instanceof YoutubeEntryActivity && grid != null && grid.getCount() > 0;
            }
        }));
        GridView grid = (GridView) top().findViewById(R.id.gridVideo);
        // A set ignores the grid's order and collapses duplicates.
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < grid.getCount(); i++) {
            shown.add(((Video) grid.getItemAtPosition(i)).getId());
        }
        assertEquals(new HashSet<>(Arrays.asList("qKNj5zG3NjA", "XypJqDYqwnw", "fiveMonkeys")), shown);
    }

    /** Writes the stand-in's values into a folder of this test and points it there. */
    private void remote(String... lines) throws Exception {
        // Each call overwrites the whole file with UTF-8 lines of one key each, so an earlier
        // call's keys do not carry over.
        try (Writer out = new OutputStreamWriter(
                new FileOutputStream(new File(folder.getRoot(), "remote_config.properties")), "UTF-8")) {
            for (String line : lines) {
                out.write(line + "\n");
            }
        }
        System.setProperty("drtube.stubs.data", folder.getRoot().getPath());
    }

    /**
     * Remote config as a new process starts it: a fresh Remote Config (its cache would otherwise
     * outlive the test's clock) and the app's singleton, whose constructor fetches.
     */
    private static FirebaseRemoteConfigSingleton startConfig() throws Exception {
        // Throws NoSuchFieldException if FirebaseRemoteConfig declares no sInstance field.
        Field remote = FirebaseRemoteConfig.class.getDeclaredField("sInstance");
        remote.setAccessible(true);
        remote.set(null, null);
        FirebaseRemoteConfigSingleton config = new FirebaseRemoteConfigSingleton();
        shadowOf(Looper.getMainLooper()).idle();
        return config;
    }
}
