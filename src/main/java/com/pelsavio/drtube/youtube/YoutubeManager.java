/*
 * Holds YouTube state for the app and turns lists of YouTube API results into intents that start
 * the player screens and services. A lazily created singleton keeps play-history lists, while
 * static fields keep account details, the last background-play request and registered callbacks.
 * loadHistoryFromMdm reads stored JSON history on the main looper, keeps records inside a time
 * window and reports to every registered OnLoadHistoryCompleteCallback. The background-play
 * methods save their arguments in static fields, check overlay permission on API 23 and up, rotate
 * the list so the chosen video comes first, and send it to FloatingYoutubeService. If the user has
 * to grant permission first, playBackgroundVideos or playBackgroundVideo(Activity) can repeat the
 * saved request. getDuration formats ISO 8601 durations for display, and showDialog chains a
 * create-playlist request with an optional insert-item request.
 */
package com.pelsavio.drtube.youtube;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.google.api.services.youtube.model.Video;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelsavio.drtube.EventHelper;
import com.pelsavio.drtube.FirebaseEventHelper;
import com.pelsavio.drtube.Global;
import com.pelsavio.drtube.KeyboardManager;
import com.pelsavio.drtube.Log;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.SharedPrefHelper;
import com.pelsavio.drtube.TestManager;
import com.pelsavio.drtube.activity.YoutubeMusicActivity;
import com.pelsavio.drtube.activity.YoutubePlayActivity;
import com.pelsavio.drtube.activity.adapter.YtPlaylistItemAdapter;
import com.pelsavio.drtube.youtube.background.BackgroundAudioService;
import com.pelsavio.drtube.youtube.background.FloatingYoutubeService;
import com.pelsavio.drtube.youtube.background.model.ItemType;
import com.pelsavio.drtube.youtube.background.model.YouTubeVideo;
import com.pelsavio.drtube.youtube.connection.YoutubeSearchTask;
import com.pelsavio.drtube.youtube.connection.YtServerResponseListener;
import com.pelsavio.drtube.youtube.data.YoutubeUserPlayedRecord;
import com.pelsavio.drtube.youtube.data.YoutubeWebInfoRecord;
import com.pelsavio.drtube.youtube.data.YoutubeWithMDMRecord;
import com.pelsavio.drtube.youtube.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * History lists are reached through the singleton, while account, callback and resume state are
 * static and shared by all callers in the process.
 */
public class YoutubeManager {

    public static final String TAG = "YoutubeManager";

    /**
     * Extra keys for the intent playVideo sends to YoutubePlayActivity; the receiving screen must
     * read the same keys.
     */
    public static final String YOUTUBE_FROM = "from";
    public static final String YOUTUBE_ID = "id";
    public static final String YOUTUBE_TITLE = "title";
    public static boolean isSafeSearch = true;
    /**
     * A list longer than this is sent to the floating service in two steps: first its first five
     * videos, then the whole list as an update.
     */
    public static final int NUMBER_OF_PREVIEW = 5;
    /**
     * Width in days of the window that loadHistoryFromMdm keeps.
     */
    public static final int DAYS_OF_MDM_HISTORY = 7;

    /**
     * Created on the first getsInstance call and kept for the rest of the process.
     */
    private static YoutubeManager sInstance;

    public static final String YOUTUBE_FROM_BACKGROUND = "from_background";

    public static final boolean mUseFloatingPlayer = true;

    /**
     * Newest first, because addToHistory inserts at index 0. The getter returns this live list, so
     * callers that change it change the manager's state.
     */
    private ArrayList<YoutubeUserPlayedRecord> kidsPlayHistoryList = new ArrayList<>();
    /**
     * Both search lists are handed out live by their getters, not copied.
     */
    private ArrayList<YoutubeWebInfoRecord> mdmSearchResultList = new ArrayList<>();
    private ArrayList<YoutubeWebInfoRecord> defaultSearchResultList = new ArrayList<>();
    /**
     * Cleared and refilled by loadHistoryFromMdm; the getter hands out a copy rather than this
     * list.
     */
    private ArrayList<YoutubeWithMDMRecord> mdmHistoryList = new ArrayList<>();

    public static final String YOUTUBE_POSITION = "position";

    public static YoutubeManager getsInstance() {
        if (sInstance == null) {
            sInstance = new YoutubeManager();
        }
        return sInstance;
    }

    /**
     * Inserting at the front shifts every existing entry and keeps repeats, so playing one video
     * twice gives two entries.
     */
    public void addToHistory(YoutubeUserPlayedRecord play) {
        Log.d(TAG, "addToHistory in the front: play=" + play);
        kidsPlayHistoryList.add(0, play);
    }

    public ArrayList<YoutubeUserPlayedRecord> getKidsPlayHistoryList() {
        return kidsPlayHistoryList;
    }

    /**
     * IDs come out in list order, newest first; an empty history gives an empty array.
     */
    public String[] getKidsPlayHistoryListStringArray() {
        String[] videoIDs = new String[kidsPlayHistoryList.size()];
        for (int i = 0; i < kidsPlayHistoryList.size(); i++) {
            videoIDs[i] = kidsPlayHistoryList.get(i).getVideoId();
        }
        return videoIDs;
    }

    public ArrayList<YoutubeWebInfoRecord> getMdmSearchResultList() {
        return mdmSearchResultList;
    }

    public ArrayList<YoutubeWebInfoRecord> getDefaultSearchResultList() {
        return defaultSearchResultList;
    }

    /**
     * The copy is shallow: callers can reorder or trim it without touching the manager's list, but
     * they share the same record objects.
     */
    public ArrayList<YoutubeWithMDMRecord> getMdmHistoryList() {
        return new ArrayList<>(mdmHistoryList);
    }

    /**
     * Reads the live list, so a call made before a posted reload has run returns the previous
     * contents.
     */
    public String[] getMdmHistoryListStringArray() {
        String[] videoIDs = new String[mdmHistoryList.size()];
        for (int i = 0; i < mdmHistoryList.size(); i++) {
            videoIDs[i] = mdmHistoryList.get(i).getVideoId();
        }
        return videoIDs;
    }

    public void loadHistory() {
        loadHistoryFromMdm();
    }

    /**
     * The window is computed on the calling thread, but the list is rebuilt later on the main
     * thread, so the list is not yet updated when this method returns.
     */
    public void loadHistoryFromMdm() {

        // The window covers the last DAYS_OF_MDM_HISTORY days up to now. The list is refilled from
        // the history that the MDM side stores, keeping the records that start inside the window.
        final String from = com.pelsavio.drtube.Utils.convertTimeToGmtFormat(com.pelsavio.drtube.Utils.getTimeBefore(DAYS_OF_MDM_HISTORY));
        // Both bounds are fixed now, when the method is called, not when the posted task runs.
        final String to = com.pelsavio.drtube.Utils.convertTimeToGmtFormat(com.pelsavio.drtube.Utils.getCurrentTime());
        Log.d(TAG, "loadHistoryFromMdm: from " + from + " to " + to);

        // The screens register in onCreate before their views exist, so they hear back on a later
        // turn of the main loop.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Cleared first, so a parse failure leaves the list empty rather than stale.
                mdmHistoryList.clear();
                try {
                    // When Gson yields null, the loop's records != null guard treats that as no
                    // history, and callbacks still get onSuccess.
                    YoutubeWithMDMRecord[] records = new Gson().fromJson(SharedPrefHelper.getMdmYoutubeHistory(), YoutubeWithMDMRecord[].class);
                    for (int i = 0; records != null && i < records.length; i++) {
                        // Both bounds are inclusive, and the check compares strings, which follows
                        // time order only when getStart uses the same fixed-width format as from
                        // and to.
                        if (from.compareTo(records[i].getStart()) <= 0 && records[i].getStart().compareTo(to) <= 0) {
                            mdmHistoryList.add(records[i]);
                        }
                    }
                } catch (JsonSyntaxException e) {
                    for (OnLoadHistoryCompleteCallback callback : mCallbackList) {
                        callback.onFailed();
                    }
                    return;
                }
                // Each registered callback is called once in registration order; if none are
                // registered, the result goes unreported.
                for (OnLoadHistoryCompleteCallback callback : mCallbackList) {
                    callback.onSuccess();
                }
            }
        });
    }

    public static boolean getIsChannelNoFound() {
        return isChannelNoFound;
    }

    public static void setIsChannelNoFound(boolean isChannelNoFound) {
        Log.d(TAG, "setIsChannelNoFound: " + isChannelNoFound);
        YoutubeManager.isChannelNoFound = isChannelNoFound;
    }

    public interface OnLoadHistoryCompleteCallback {
        void onSuccess();

        void onFailed();
    }

    /**
     * Static, so it is shared by all instances. register does not check for duplicates, and a
     * callback added twice is notified twice; isRegister lets a caller check first.
     */
    private static ArrayList<OnLoadHistoryCompleteCallback> mCallbackList = new ArrayList<OnLoadHistoryCompleteCallback>();

    public static boolean isRegister(OnLoadHistoryCompleteCallback callback) {
        return mCallbackList.contains(callback);
    }

    public static void register(OnLoadHistoryCompleteCallback callback) {
        mCallbackList.add(callback);
    }

    /**
     * ArrayList.remove(Object) drops only the first equal entry, so a callback registered twice
     * needs two calls.
     */
    public static void unregister(OnLoadHistoryCompleteCallback callback) {
        mCallbackList.remove(callback);
    }

    /**
     * A single slot, not a list: registering replaces any earlier listener, and showDialog's
     * completion handler calls onSuccess on whatever is held here.
     */
    private static OnCreatePlaylistCompleteCallback mCreatePlaylistCallback;

    public interface OnCreatePlaylistCompleteCallback {
        void onSuccess();

        void onFailed();
    }

    public static void registerCreatePlaylist(OnCreatePlaylistCompleteCallback callback) {
        Log.d(TAG, "registerCreatePlaylist: callback=" + callback);
        mCreatePlaylistCallback = callback;
    }

    /**
     * Clears the slot whatever the argument is, even if a different listener was registered since.
     */
    public static void unregisterCreatePlaylist(OnCreatePlaylistCompleteCallback callback) {
        mCreatePlaylistCallback = null;
    }

    /**
     * Goes to BackgroundAudioService rather than the floating service, and carries the resume
     * point in milliseconds under YOUTUBE_POSITION.
     */
    public static void resumeVideoAt(Context context, int timeMillis) {
        Log.d(TAG, "resumeVideoAt: timeMillis=" + timeMillis);
        Intent intent = new Intent(context, BackgroundAudioService.class);
        intent.setAction("action_play");
        intent.putExtra(YOUTUBE_POSITION, timeMillis);
        context.startService(intent);
    }

    public static void playVideo(Context context, String id, String title, String from) {
        Intent intent = new Intent(context, YoutubePlayActivity.class);
        intent.putExtra(YOUTUBE_ID, id);
        intent.putExtra(YOUTUBE_TITLE, title);
        intent.putExtra(YOUTUBE_FROM, from);
        context.startActivity(intent);
    }

    public static final String BUNDLE_YOUTUBE_PLAYLIST_ID = "bundle_youtube_playlist_id";
    public static final String BUNDLE_YOUTUBE_PLAYLIST_TITLE = "bundle_youtube_playlist_title";

    /**
     * Each item must have content details, a snippet and a high thumbnail; one missing piece
     * throws before any screen starts.
     */
    public static void playMusicWithPlaylistItem(Activity activity, int requestCode, String playlistTitle, ArrayList<PlaylistItem> items, int itemPos) {
        ArrayList<YouTubeVideo> youTubeVideos = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            PlaylistItem item = items.get(i);
            YouTubeVideo video = new YouTubeVideo(item.getContentDetails().getVideoId(), item.getSnippet().getTitle(), item.getSnippet().getChannelTitle(), item.getSnippet().getThumbnails().getHigh().getUrl());
            youTubeVideos.add(video);
        }
        playMusic(activity, requestCode, playlistTitle, youTubeVideos, itemPos);
    }

    /**
     * The id argument becomes the playlist name extra in playMusic.
     */
    public static void playMusicWithVideo(Activity activity, int requestCode, String id, ArrayList<Video> items, int itemPos) {
        ArrayList<YouTubeVideo> youTubeVideos = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            Video item = items.get(i);
            YouTubeVideo video = new YouTubeVideo(item.getId(), item.getSnippet().getTitle(), item.getSnippet().getChannelTitle(), item.getSnippet().getThumbnails().getHigh().getUrl());
            youTubeVideos.add(video);
        }
        playMusic(activity, requestCode, id, youTubeVideos, itemPos);
    }


    /**
     * Uses the same extra keys as the floating-service intents. The result comes back to the
     * activity's onActivityResult under requestCode.
     */
    public static void playMusic(Activity activity, int requestCode, String id, ArrayList<YouTubeVideo> items, int itemPos) {
        Intent intent = new Intent(activity, YoutubeMusicActivity.class);
        intent.putExtra("YT_PLAYLIST", items);
        intent.putExtra("YT_PLAYLIST_VIDEO_POS", itemPos);
        intent.putExtra("YT_PLAYLIST_NAME", id);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A null or empty list gets a toast and false. Items without thumbnails are skipped, and the
     * videos built here carry no thumbnail URL.
     */
    public static boolean playBackgroundVideoTypePlaylistItem(Activity activity, String id, ArrayList<PlaylistItem> items, int itemPos) {
        if (items == null || items.size() == 0) {
            Toast.makeText(activity, R.string.toast_empty_playlist, Toast.LENGTH_SHORT).show();
            return false;
        }
        ArrayList<YouTubeVideo> youTubeVideos = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            PlaylistItem item = items.get(i);
            if (item.getSnippet().getThumbnails() == null) {
                continue;
            }
            YouTubeVideo video = new YouTubeVideo(item.getContentDetails().getVideoId(), item.getSnippet().getTitle(), item.getSnippet().getChannelTitle(), null);
            youTubeVideos.add(video);
        }
        return playBackgroundVideo(activity, id, youTubeVideos, itemPos);
    }

    /**
     * Same filtering as the PlaylistItem version, but each video keeps its high thumbnail URL.
     */
    public static boolean playBackgroundVideoTypeVideo(Activity activity, String id, ArrayList<Video> items, int itemPos) {
        if (items == null || items.size() == 0) {
            Toast.makeText(activity, R.string.toast_empty_playlist, Toast.LENGTH_SHORT).show();
            return false;
        }
        ArrayList<YouTubeVideo> youTubeVideos = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            Video item = items.get(i);
            if (item.getSnippet().getThumbnails() == null) {
                continue;
            }
            YouTubeVideo video = new YouTubeVideo(item.getId(), item.getSnippet().getTitle(), item.getSnippet().getChannelTitle(), item.getSnippet().getThumbnails().getHigh().getUrl());
            youTubeVideos.add(video);
        }
        return playBackgroundVideo(activity, id, youTubeVideos, itemPos);
    }

    public static boolean playBackgroundVideo(Activity activity, String id, ArrayList<YouTubeVideo> items) {
        return playBackgroundVideo(activity, id, items, 0);
    }

    /**
     * The last background request, kept so it can be replayed after the user grants overlay
     * permission. Each call to the matching playBackgroundVideo overload overwrites these fields.
     */
    private static String mPlaylistResumeName;
    private static YouTubeVideo mYouTubeResumeVideo;
    private static ArrayList<YouTubeVideo> mYouTubeResumeVideos;
    private static int mYouTubeResumePos;

    /**
     * Returns true in every branch, including when it only opens the permission screen, so true
     * does not mean playback started.
     */
    public static boolean playBackgroundVideo(Activity activity, String id, ArrayList<YouTubeVideo> items, int itemPos) {
        // Stored before the permission check so playBackgroundVideos can repeat the same request
        // once overlay permission is granted. This keeps the caller's list, not the rotated copy,
        // and the chosen position in it.
        mYouTubeResumeVideos = items;
        mPlaylistResumeName = id;
        mYouTubeResumePos = itemPos;

        // From API 23 the overlay permission can be withheld, so it is checked before any floating
        // window is requested.
        if (canPlayBackgroundVideo()) {
            if (!Settings.canDrawOverlays(activity)) {
                Toast.makeText(activity, R.string.yt_perm_show_on_the_top, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "playBackgroundVideo: no permission");
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName()));

                // The settings screen's result returns to the activity under request code 2001.
                activity.startActivityForResult(intent, 2001);

                // Logs an item_clicked event tagged with the permission page.
                Bundle b = FirebaseEventHelper.getInstance().getBundle();
                b.putString("page_id", "permission");
                FirebaseAnalytics.getInstance(activity).logEvent("item_clicked", b);

            } else {
                Log.d(TAG, "playBackgroundVideo: has permission");
                // Example: eight videos with itemPos 3 rotate to 3,4,5,6,7,0,1,2. Videos 3 to 7
                // are sent with action_play at position 0, then all eight are sent as an update.
                items = reorder(items, itemPos);
                // A list of exactly five is sent once, whole.
                if (items.size() > NUMBER_OF_PREVIEW) {
                    sendPlaylistToServices(activity, id, fetchPreview(items, NUMBER_OF_PREVIEW), 0);
                    sendUpdatePlaylistToServices(activity, id, items, itemPos);
                } else {
                    sendPlaylistToServices(activity, id, items, 0);
                }
            }
        } else {
            // Below API 23 there is no runtime overlay check, so the list goes straight to the
            // service.
            Log.d(TAG, "playBackgroundVideo: < 23");
            items = reorder(items, itemPos);
            if (items.size() > NUMBER_OF_PREVIEW) {
                sendPlaylistToServices(activity, id, fetchPreview(items, NUMBER_OF_PREVIEW), 0);
                sendUpdatePlaylistToServices(activity, id, items, itemPos);
            } else {
                sendPlaylistToServices(activity, id, items, 0);
            }
        }
        return true;
    }

    /**
     * Takes the first count entries. The list must hold at least count items or get throws; the
     * callers only use it when the size is above NUMBER_OF_PREVIEW.
     */
    private static ArrayList<YouTubeVideo> fetchPreview(ArrayList<YouTubeVideo> items, int count) {
        ArrayList<YouTubeVideo> preview = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            preview.add(items.get(i));
        }
        return preview;
    }

    /**
     * Callers pass position 0 because reorder has already moved the chosen video to the front.
     */
    private static void sendPlaylistToServices(Activity activity, String name, ArrayList<YouTubeVideo> items, int itemPos) {
        Log.d(TAG, "sendPlaylistToServices: ");
        Intent intent = new Intent(activity, FloatingYoutubeService.class);
        intent.setAction("action_play");
        intent.putExtra("YT_MEDIA_TYPE", ItemType.YOUTUBE_MEDIA_TYPE_PLAYLIST);
        intent.putExtra("YT_PLAYLIST_NAME", name);
        intent.putExtra("YT_PLAYLIST", items);
        intent.putExtra("YT_PLAYLIST_VIDEO_POS", itemPos);
        activity.startService(intent);
    }

    /**
     * The action_update_list action replaces the service's list with the full rotated list after
     * the preview has started.
     */
    private static void sendUpdatePlaylistToServices(Activity activity, String name, ArrayList<YouTubeVideo> items, int itemPos) {
        Log.d(TAG, "sendUpdatePlaylistToServices: ");
        Intent intent = new Intent(activity, FloatingYoutubeService.class);
        intent.setAction("action_update_list");
        intent.putExtra("YT_MEDIA_TYPE", ItemType.YOUTUBE_MEDIA_TYPE_PLAYLIST);
        intent.putExtra("YT_PLAYLIST_NAME", name);
        intent.putExtra("YT_PLAYLIST", items);
        activity.startService(intent);
    }

    // Rotates a copy of the list so that the video at itemPos comes first.
    private static ArrayList<YouTubeVideo> reorder(ArrayList<YouTubeVideo> youTubeVideos, int itemPos) {

        // A null list comes back as null instead of throwing here.
        if (youTubeVideos == null) {
            android.util.Log.d(TAG, "reorder: youTubeVideos=" + youTubeVideos);
            return null;
        }

        ArrayList<YouTubeVideo> reorder = new ArrayList<>(youTubeVideos);
        // The target is taken from the original list, and itemPos outside its range throws.
        // Example: A,B,C,D with itemPos 2 moves A, then B, to the end, giving C,D,A,B.
        YouTubeVideo video = youTubeVideos.get(itemPos);
        int tail = reorder.size();

        // The tail counter caps the loop at one full turn, so an element that never matches cannot
        // make it loop forever. With equal duplicates, the first equal one in rotation order ends
        // up in front.
        while (tail-- > 0) {
            if (reorder.get(0).equals(video)) {
                break;
            }
            reorder.add(reorder.remove(0));
        }
        return reorder;
    }

    /**
     * API 23 is Build.VERSION_CODES.M, the level where overlay permission became a runtime
     * setting.
     */
    public static boolean canPlayBackgroundVideo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Needs an earlier call to the list overload; until then the stored list, name and position
     * are null, null and 0.
     */
    public static boolean playBackgroundVideos(Activity activity) {
        return playBackgroundVideo(activity, mPlaylistResumeName, mYouTubeResumeVideos, mYouTubeResumePos);
    }

    /**
     * Replays the last single video from position 0, not from the position it was first started
     * at.
     */
    public static boolean playBackgroundVideo(Activity activity) {
        return playBackgroundVideo(activity, mYouTubeResumeVideo, 0);
    }

    public static boolean playBackgroundVideo(Activity activity, YouTubeVideo youTubeVideo) {
        return playBackgroundVideo(activity, youTubeVideo, 0);
    }

    /**
     * The video must not be null. Its ID is stamped in the history cache before any checks, so it
     * is recorded even when the background player is turned off or permission is missing.
     */
    public static boolean playBackgroundVideo(Activity activity, YouTubeVideo youTubeVideo, int itemPos) {
        Log.d(TAG, "playBackgroundVideo: youTubeVideo" + youTubeVideo);
        mYouTubeResumeVideo = youTubeVideo;
        YoutubeHistoryCache.getsInstance().put(youTubeVideo.getId(), com.pelsavio.drtube.Utils.getCurrentTime());

        // With the test flag off, nothing is started but the method still returns true.
        if (TestManager.isEnableBackgroundPlayer) {
            if (canPlayBackgroundVideo()) {
                if (!Settings.canDrawOverlays(activity)) {
                    Toast.makeText(activity, R.string.yt_perm_show_on_the_top, Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "playBackgroundVideo: no permission");
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + activity.getPackageName()));
                    // Uses the same 2001 request code as the list path, but sends no analytics
                    // event.
                    activity.startActivityForResult(intent, 2001);
                } else {
                    Log.d(TAG, "playBackgroundVideo: has permission");
                    Intent intent = new Intent(activity, FloatingYoutubeService.class);
                    intent.setAction("action_play");
                    intent.putExtra("YT_MEDIA_TYPE", ItemType.YOUTUBE_MEDIA_TYPE_VIDEO);
                    intent.putExtra("YT_VIDEO", youTubeVideo);
                    intent.putExtra(YoutubeManager.YOUTUBE_POSITION, itemPos);
                    activity.startService(intent);
                    // After starting the service, sends the user to the launcher so the app's
                    // activity goes to the background.
                    showHomeScreen(activity);
                }
            } else {
                Log.d(TAG, "playBackgroundVideo: API level < 23");
                Intent intent = new Intent(activity, FloatingYoutubeService.class);
                intent.setAction("action_play");
                intent.putExtra("YT_MEDIA_TYPE", ItemType.YOUTUBE_MEDIA_TYPE_VIDEO);
                intent.putExtra("YT_VIDEO", youTubeVideo);
                intent.putExtra(YoutubeManager.YOUTUBE_POSITION, itemPos);
                activity.startService(intent);
                showHomeScreen(activity);
            }
        }
        Log.d(TAG, "playBackgroundVideo: end");
        return true;
    }

    public static void showHomeScreen(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
    }

    public static void showHomeScreen(Service service) {
        service.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
    }

    /**
     * Sends action_stop to the floating service only; BackgroundAudioService is not told.
     */
    public static void stopBackgroundVideo(Context context) {
        Log.d(TAG, "stopBackgroundVideo: ");
        Intent intent = new Intent(context, FloatingYoutubeService.class);
        intent.setAction("action_stop");
        context.startService(intent);
    }

    public static String accountName;


    public static ThumbnailDetails thumbnails;
    public static Channel mMyLoginChannel;
    /**
     * Set by updateIcon and cleared by logout, together with thumbnails and mMyLoginChannel.
     */
    public static Drawable icon;
    private static Bitmap bitmap;
    private static boolean isChannelNoFound = false;

    // Matches durations such as PT29M2S
    private static final Pattern LENGTH_PATTERN;

    static {
        // Every unit is optional, so a bare "PT" also matches, with all three groups null.
        // Example: PT1H5S gives groups "1", null and "5". Matching ignores case.
        LENGTH_PATTERN = Pattern.compile("^PT(?:([0-9]+)H)?(?:([0-9]+)M)?(?:([0-9]+)S)?$", Pattern.CASE_INSENSITIVE);
    }

    private static List<Subscription> subListItems;
    private static List<Playlist> playListItems;

    /**
     * Read from Global.sharedContext when the class is first loaded, so that context must already
     * be set, or loading the class fails.
     */
    public static final String LIVE_STREAM_DURATION = Global.sharedContext.getString(R.string.yt_live_stream);

    /**
     * Keeps the circular copy in a static field and wraps it in a drawable for the app's
     * resources.
     */
    public static void updateIcon(Bitmap originBitmap) {
        bitmap = Utils.getCircledBitmap(originBitmap);
        icon = new BitmapDrawable(Global.sharedContext.getResources(), bitmap);
    }

    public static void updateAccountName(String name) {
        accountName = name;
    }

    public static void updateFirstThumbnails(ThumbnailDetails thumbnailDetails) {
        thumbnails = thumbnailDetails;
    }

    public static final String URL_CREATE_CHANNEL = "https://m.youtube.com/create_channel?chromeless=1&next=/channel_creation_done";

    public static void updateMyChannel(Channel myChannel) {
        mMyLoginChannel = myChannel;
    }

    public static void updatePlaylist(List<Playlist> playlists) {
        playListItems = playlists;
    }

    public static List<Playlist> getPlayListItems() {
        return playListItems;
    }

    /**
     * A null list, as after logout, counts as zero.
     */
    public static int getPlayListItemsCount() {
        return playListItems != null ? playListItems.size() : 0;
    }

    // Parses a duration such as PT29M2S into milliseconds, or null if it does not match.
    private Long parseLength(String length) {
        if (length == null) {
            return null;
        }

        Matcher matcher = LENGTH_PATTERN.matcher(length);
        if (!matcher.matches()) {
            return null;
        }
        String hours = matcher.group(1);
        String minutes = matcher.group(2);
        String seconds = matcher.group(3);

        // Example: PT1H2M3S gives 3600 + 120 + 3 = 3723 seconds, returned as 3723000. A bare PT
        // gives 0.
        long total = 0;
        if (hours != null) {
            total += 60 * 60 * Long.parseLong(hours);
        }
        if (minutes != null) {
            total += 60 * Long.parseLong(minutes);
        }

        if (seconds != null) {
            total += Long.parseLong(seconds);
        }

        return total * 1000;
    }

    /**
     * Already formatted text such as "3:15" is returned unchanged. Text that does not match the
     * pattern gives "0:00", and a null input gives null.
     */
    public static String getDuration(String length) {
        if (length == null) {
            return null;
        }

        if (length.contains(":")) {
            return length;
        }
        Matcher matcher = LENGTH_PATTERN.matcher(length);
        if (!matcher.matches()) {
            return "0:00";
        }
        String hours = matcher.group(1);
        String minutes = matcher.group(2);
        String seconds = matcher.group(3);
        // Only a seconds group of exactly "0" with no hours or minutes counts as a live stream;
        // PT00S and PT0M0S do not, and format as "00:00".
        if (TextUtils.isEmpty(hours) && TextUtils.isEmpty(minutes) && seconds != null && seconds.equals("0")) {
            return LIVE_STREAM_DURATION;
        }
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(hours)) {
            // Each present unit is zero-padded to two digits: PT1H5S gives "01:00:05", PT29M2S
            // gives "29:02" and PT5M gives "05:00". A group too long for an int throws
            // NumberFormatException.
            sb.append(String.format("%02d", Integer.parseInt(hours))).append(":");
        }
        if (!TextUtils.isEmpty(minutes)) {
            sb.append(String.format("%02d", Integer.parseInt(minutes))).append(":");
        } else {
            sb.append("00").append(":");
        }

        if (!TextUtils.isEmpty(seconds)) {
            sb.append(String.format("%02d", Integer.parseInt(seconds)));
        } else {
            sb.append("00");
        }

        String time = sb.toString();
        return time;
    }

    /**
     * Without a video ID, the dialog only creates the playlist.
     */
    public static void showDialog(Activity activity, String from) {
        showDialog(activity, null, from);
    }

    /**
     * Flow: the confirm button sends a create-playlist request with the typed title. On completion
     * it reports an analytics event, and then either notifies the create callback or, when a video
     * ID is given, adds that video to the new playlist.
     */
    public static void showDialog(final Activity activity, final String videoId, final String from) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View view = inflater.inflate(R.layout.dialog_create_playlist, null);

        new AlertDialog.Builder(activity)
                .setTitle(R.string.enter_pl_name)
                .setView(view)
                .setPositiveButton(R.string.enter_pl_name_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText etText = (EditText) view.findViewById(R.id.etPlaylist);
                        String title = etText.getText().toString();
                        if (etText != null) {
                            // Turning off input before hiding the soft keyboard stops the field
                            // from calling the keyboard back up while the dialog closes.
                            etText.setInputType(InputType.TYPE_NULL);
                            InputMethodManager imm = (InputMethodManager) Global.sharedContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(etText.getWindowToken(), 0);
                        }

                        // request: insert new playlist
                        YoutubeSearchTask ytTask = new YoutubeSearchTask(YoutubeSearchTask.REQ_CREATE_PLAY_LIST);
                        ytTask.setServerResponseListener(new YtServerResponseListener() {
                            @Override
                            public void prepareRequest(Object... o) {
                                Log.d(TAG, "prepareRequest: ");
                            }

                            @Override
                            public void goBackground(Object... o) {
                                Log.d(TAG, "goBackground: ");
                            }

                            @Override
                            public void completedRequest(Object... o) {
                                // Called on every completion, so the event's action_result is
                                // always "True" from this path.
                                sendEvent(true, from);

                                if (videoId == null) {
                                    KeyboardManager.getsInstance().hideKeyboard(activity);
                                    // mCreatePlaylistCallback is notified only when there is no
                                    // video to add.
                                    mCreatePlaylistCallback.onSuccess();
                                    return;
                                }

                                // The new playlist is read from the second argument; a completion
                                // with fewer arguments, or another type in that slot, throws here.
                                final Playlist playlist = (Playlist) o[1];
                                // request: insert playlist item
                                final YoutubeSearchTask ytInsertPlaylistItemTask = new YoutubeSearchTask(YoutubeSearchTask.REQ_INSERT_PLAYLIST_ITEM);
                                ytInsertPlaylistItemTask.setServerResponseListener(new YtServerResponseListener() {
                                    @Override
                                    public void prepareRequest(Object... o) {

                                    }

                                    @Override
                                    public void goBackground(Object... o) {

                                    }

                                    @Override
                                    public void completedRequest(Object... o) {
                                        Log.d(TAG, "REQ_INSERT_PLAYLIST_ITEM completedRequest: ");
                                        KeyboardManager.getsInstance().hideKeyboard(activity);
                                    }
                                });
                                Log.d(TAG, "completedRequest: playlistId=" + playlist.getId() + " videoId=" + videoId);
                                // In this branch the create-playlist callback is not notified; the
                                // only follow-up is hiding the keyboard once the insert completes.
                                ytInsertPlaylistItemTask.execute(playlist.getId(), videoId);

                            }
                        });

                        // The title is sent exactly as typed, including when the field is empty.
                        ytTask.execute(title);

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Maps the caller's TAG to a page ID. YoutubePlayActivity gives videoPlayer,
     * YtPlaylistItemAdapter gives playlistItem, and any other value, including null, gives search.
     */
    private static void sendEvent(boolean result, String from) {
        EventHelper evenHelper = EventHelper.getInstanse();

        String event_page_id = "search";

        if (YoutubePlayActivity.TAG.equals(from)) {
            event_page_id = "videoPlayer";
        } else if (YtPlaylistItemAdapter.TAG.equals(from)) {
            event_page_id = "playlistItem";
        }

        evenHelper.sendEvent(evenHelper.createEvent("playlist_created")
                .addAttribute("page_id", event_page_id)
                .addAttribute("action_result", result ? "True" : "False")
                .addAttribute("youtube_login_status", EventHelper.VALUE_YOUTUBE_LOGIN_STATUS()));

    }


    /**
     * Clears the account fields, the cached lists and the channel-not-found flag, and sets the
     * stored account name and the account held by YouTubeSingleton to empty strings.
     */
    public static void logout() {
        icon = null;
        subListItems = null;
        playListItems = null;
        thumbnails = null;
        mMyLoginChannel = null;
        SharedPrefHelper.setYoutubeAccountName("");
        YouTubeSingleton.setAccount("");
        setIsChannelNoFound(false);
    }
}
