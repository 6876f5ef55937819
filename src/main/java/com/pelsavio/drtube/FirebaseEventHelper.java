/*
 * Builds the names and values used when logging analytics events: constant keys, event names and
 * page, item and action values, plus helpers that turn app state into those values. getBundle
 * starts a bundle that already carries a device id, and callers add keys defined here to it.
 * getValueItem and getActivityName turn a category item or a screen title into a page id. Both
 * getBundle and getActivityName read Global.sharedContext, so that context must be set before they
 * run.
 */
package com.pelsavio.drtube;

import android.os.Bundle;
import android.provider.Settings;

import com.pelsavio.drtube.youtube.YouTubeSingleton;
import com.pelsavio.drtube.youtube.data.MusicCategoryItem;

public class FirebaseEventHelper {
    public static final String TAG = FirebaseEventHelper.class.getSimpleName();
    private static FirebaseEventHelper sInstanse;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static FirebaseEventHelper getInstance() {
        if (sInstanse == null) {
            sInstanse = new FirebaseEventHelper();
        }
        return sInstanse;
    }

    /**
     * Builds a new bundle on every call, so keys added for one event never appear in another
     * event's bundle. Its only entry is KEY_DEVICE_ID: the device's Settings.Secure ANDROID_ID
     * passed through Utils.md5.
     */
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseEventHelper.KEY_DEVICE_ID,
                Utils.md5(Settings.Secure.getString(Global.sharedContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID)));
        return bundle;
    }

    // ======== key name =========
    public static final String KEY_PAGE_ID = "page_id";
    public static final String KEY_ITEM_ID = "item_id";
    public static final String KEY_ACTION_ID = "action_id";
    public static final String KEY_FIND_ID = "find_id";
    public static final String KEY_RESULT = "result";
    public static final String KEY_NUMBER_OF_PLAYLISTS = "number_of_playlists";
    public static final String KEY_NUMBER_OF_VIDEOS = "number_of_videos";
    public static final String METRICS_POSTITION_OF_VIDEOS = "position_of_videos";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_YOUTUBE_LOGIN_STATUS = "youtube_login_status";
    // =============================

    // ======== event name =========
    public static final String EVENT_APP_LAUNCHED = "app_launched";
    public static final String EVENT_TYPE_PAGE_VIEWED = "page_viewed";
    public static final String EVENT_TYPE_ITEM_CLICKED = "item_clicked";
    public static final String EVENT_TYPE_VIDEO_PLAY = "video_played";
    public static final String EVENT_TYPE_SEARCH = "search";
    // =============================

    // ========= key & value =========
    public static final String VALUE_PAGE_ID_MAIN_PAGE = "main_page";
    public static final String VALUE_PAGE_ID_FAVORITE_PAGE = "favorite_page";
    public static final String VALUE_PAGE_ID_HISTORY_PAGE = "history_page";
    public static final String VALUE_PAGE_ID_YOUTUBE_PAGE = "youtube_page";
    public static final String VALUE_PAGE_ID_PLAYLISTS_PAGE = "playlists_page";
    public static final String VALUE_PAGE_ID_VIDEO_PAGE = "video_page";
    public static final String VALUE_PAGE_ID_DEFAULT_PAGE = "default_page";
    public static final String VALUE_PAGE_ID_SEARCH_PAGE = "search_page";
    public static final String VALUE_PAGE_ID_ABOUT_PAGE = "about_page";
    public static final String VALUE_PAGE_ID_GDPR_PAGE = "gdpr_page";
    public static final String VALUE_PAGE_ID_RATING_PAGE = "rating_page";
    public static final String VALUE_PAGE_ID_PERMISSION_PAGE = "permission_page";
    public static final String VALUE_PAGE_ID_YOUTUBE_PLAYLISTS_PAGE = "youtube_playlists_page";
    public static final String VALUE_PAGE_ID_PERMISSION = "permission";
    public static final String VALUE_PAGE_ID_LOGIN = "login";
    public static final String VALUE_PAGE_ID_LOGOUT = "logout";


    public static final String VALUE_TRUE = "true";
    public static final String VALUE_FALSE = "false";

    /**
     * Evaluated on each call rather than stored, so the result reflects whether YouTubeSingleton
     * has an account at the moment the event is built. It returns VALUE_TRUE or VALUE_FALSE.
     */
    public static String VALUE_YOUTUBE_LOGIN_STATUS() {
        return YouTubeSingleton.isAccountSet() ? VALUE_TRUE : VALUE_FALSE;
    }

    public static final String VALUE_PLAY_ACTION_PAUSE = "pause";
    public static final String VALUE_PLAY_ACTION_PLAY = "play";
    public static final String VALUE_PLAY_ACTION_REPEAT = "repeat";
    public static final String VALUE_PLAY_ACTION_SHUFFLE = "shuffle";
    public static final String VALUE_PLAY_ACTION_NEXT = "next";
    public static final String VALUE_PLAY_ACTION_BACK = "back";

    public static final String VALUE_ITEM_ID_MENU = "menu";
    public static final String VALUE_ITEM_ID_DIRECT = "direct";
    public static final String VALUE_ITEM_ID_ADD_TO_FAVORITE = "add_to_favorite";

    public static final String VALUE_ITEM_ID_BIG_PLAY_BUTTON = "big_play_button";
    public static final String VALUE_ITEM_ID_COLLAPSE = "collapse";

    public static final String VALUE_FROM_NOTIFICATION = "notification";

    public static final String VALUE_DROPDOWN = "dropdwon";
    public static final String VALUE_ADD = "add";
    public static final String VALUE_REMOVE = "remove";
    public static final String VALUE_ENTER = "enter";

    public static final String VALUE_ITEM_ID_TUTORIAL = "tutorial";
    public static final String VALUE_ITEM_ID_VIDEO = "video";
    public static final String VALUE_BACK_KEY = "back_key";
    public static final String VALUE_HOME_KEY = "home_key";
    public static final String VALUE_MINIMIZE_KEY = "minimize_key";
    public static final String VALUE_CLOSE_KEY = "close_key";


    /**
     * Maps a category item's type to a page id. YOUTUBE gives youtube_page, FAVORITE gives
     * favorite_page, and every other type falls through to history_page. A null item throws
     * NullPointerException at getType().
     */
    public static String getValueItem(MusicCategoryItem item) {
        if (MusicCategoryItem.Type.YOUTUBE == item.getType()) {
            return VALUE_PAGE_ID_YOUTUBE_PAGE;
        } else if (MusicCategoryItem.Type.FAVORITE == item.getType()) {
            return VALUE_PAGE_ID_FAVORITE_PAGE;
        } else {
            return VALUE_PAGE_ID_HISTORY_PAGE;
        }
    }

    /**
     * Resolves a screen title to a page id by comparing it with localized resource strings, so the
     * result follows the device language. The favorite, history and default-playlist titles must
     * match whole, ignoring case. Anything unmatched becomes youtube_page. A null title fails the
     * three equality checks and then throws NullPointerException at title.contains.
     */
    public static String getActivityName(String title) {
        if (Global.sharedContext.getString(R.string.music_type_favorite).equalsIgnoreCase(title)) {
            return VALUE_PAGE_ID_FAVORITE_PAGE;
        } else if (Global.sharedContext.getString(R.string.music_type_history).equalsIgnoreCase(title)) {
            return VALUE_PAGE_ID_HISTORY_PAGE;
        } else if (Global.sharedContext.getString(R.string.yt_default_playlist).equalsIgnoreCase(title)) {
            return VALUE_PAGE_ID_DEFAULT_PAGE;
        } else if (title.contains(Global.sharedContext.getString(R.string.search_result))) {
            return VALUE_PAGE_ID_SEARCH_PAGE;
        }
        return VALUE_PAGE_ID_YOUTUBE_PAGE;
    }
    // =============================

}
