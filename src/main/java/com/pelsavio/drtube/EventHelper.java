/*
 * Wraps Pinpoint analytics behind a lazily created singleton and a small Event type. The client is
 * built at construction only if SharedPrefHelper.getHelpImprove() is true; createEvent retries
 * that setup later, and while the user is still opted out it returns an Event wrapping null, whose
 * add methods do nothing and which sendEvent skips, so callers can build and send events without
 * null checks. Each real event carries a hashed device ID. The string constants name event types,
 * attribute keys and their values.
 */
package com.pelsavio.drtube;

import android.provider.Settings;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsClient;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent;
import com.amazonaws.regions.Regions;
import com.pelsavio.drtube.activity.adapter.YtPlaylistItemAdapter;
import com.pelsavio.drtube.youtube.YouTubeSingleton;

import java.util.UUID;

public class EventHelper {

    /**
     * Created on the first getInstanse() call and then reused for the whole process.
     */
    private static EventHelper sInstanse;

    public final static String KEY_PAGE_ID = "page_id";
    public final static String KEY_ITEM_ID = "item_id";
    public final static String KEY_ACTION_RESULT = "action_result";
    public final static String KEY_YOUTUBE_LOGIN_STATUS = "youtube_login_status";

    public static final String VALUE_PAGE_ID_JAP = "justAPhonePage";
    public static final String VALUE_PAGE_ID_MAIN = "main";
    public static final String VALUE_PAGE_ID_PLAYLIST = "playlist";
    public static final String VALUE_PAGE_ID_PLAYLIST_ITEM = "playlistItem";
    public static final String VALUE_PAGE_ID_SETTING = "setting";
    public static final String VALUE_PAGE_ID_UBM = "UBM";
    public final static String VALUE_PAGE_ID_WELCOME = "welcome";
    public final static String VALUE_PAGE_ID_PERMISSION = "permission";
    public final static String VALUE_PAGE_ID_QRCODE = "qrcode";
    public static final String VALUE_PAGE_ID_SEARCH = "search";
    public static final String VALUE_PAGE_ID_VIDEOS = "videos";
    public static final String VALUE_PAGE_ID_PLAYLISTS = "playlists";
    public static final String VALUE_PAGE_ID_REMOVE_PROTECTION = "removeProtectionPage";
    public static final String VALUE_PAGE_ID_VIDEO_PLAYER = "videoPlayer";
    public static final String VALUE_PAGE_ID_ABOUT = "aboutPage";

    /**
     * Maps a caller's tag to a page ID: the playlist item adapter's TAG gives "playlist", any
     * other value, including null, gives "search".
     */
    public static String VALUE_PAGE_ID(String page) {
        return YtPlaylistItemAdapter.TAG.equals(page) ? VALUE_PAGE_ID_PLAYLIST : VALUE_PAGE_ID_SEARCH;
    }

    public static final String VALUE_ITEM_ID_ACCESSIBILITY = "accessibility";
    public static final String VALUE_ITEM_ID_BUTTON_TUTORIAL = "btnTutorial";
    public static final String VALUE_ITEM_ID_BUTTON_JOIN = "btnJoin";
    public static final String VALUE_ITEM_ID_BUTTON_ACCEPT = "btnAccept";
    public static final String VALUE_ITEM_ID_BUTTON_SKIP = "btnSkip";
    public static final String VALUE_ITEM_ID_BUTTON_CAMERA_PERMISSION = "btnCameraPermission";
    public static final String VALUE_ITEM_ID_BUTTON_CALL = "btnCall";
    public static final String VALUE_ITEM_ID_BUTTON_FULL_SCREEN = "btnFullScreen";
    public static final String VALUE_ITEM_ID_BUTTON_NEXT = "btnNext";
    public static final String VALUE_ITEM_ID_BUTTON_COMPLETE_FST = "btnCompleteFST";
    public static final String VALUE_ITEM_ID_BUTTON_REPORT = "btnReport";
    public static final String VALUE_ITEM_ID_BUTTON_MORE = "btnMore";
    public static final String VALUE_ITEM_ID_BUTTON_ABOUT = "btnAbout";

    public static final String VALUE_ITEM_ID_BUTTON_BACKGROUND_PLAY = "btnBgPlay";
    public final static String VALUE_ITEM_ID_NOTIFICATION_PERMISSION = "notificationPermission";
    public final static String VALUE_ITEM_ID_LOCATION_PERMISSION = "locationPermission";
    public final static String VALUE_ITEM_ID_VPN_PERMISSION = "vpnPermission";

    public final static String VALUE_TRUE = "True";
    public final static String VALUE_FALSE = "False";

    /**
     * Evaluated on each call, so it reflects whether a YouTube account is set at that moment, as
     * "True" or "False".
     */
    public static String VALUE_YOUTUBE_LOGIN_STATUS() {
        return YouTubeSingleton.isAccountSet() ? VALUE_TRUE : VALUE_FALSE;
    }

    public final static String KEY_DEVICE_ID = "device_id";
    public static final String EVENT_APP_LAUNCHED = "app_launched";
    public static final String EVENT_TYPE_ITEM_CLICKED = "item_clicked";
    public static final String EVENT_TYPE_PAGE_VIEWED = "page_viewed";

    public final static String EVENT_TYPE_PLAYLIST_CREATED = "playlist_created";
    public final static String METRICS_NUMBER_OF_PLAYLISTS = "number_of_playlists";
    public final static String EVENT_TYPE_VIDEO_ADDED_TO_PLAYLIST = "video_added_to_playlist";
    public final static String METRICS_NUMBER_OF_VIDEOS = "number_of_videos";
    public final static String EVENT_TYPE_VIDEO_PLAY = "video_played";
    public final static String EVENT_TYPE_CAMERA_PERMISSION_CHECKED = "camera_permission_checked";

    private static String APP_ID = "";
    private static String POOL_ID = "";

    private AnalyticsClient client;
    private PinpointManager pinpointManager;

    public static EventHelper getInstanse() {
        if (sInstanse == null) {
            sInstanse = new EventHelper();
        }
        return sInstanse;
    }

    public final static boolean isDev = false;
    public final static boolean isBeta = false;
    public final static boolean isProd = true;

    /**
     * Reads the opt-in flag once; a user who opts in later is picked up by createEvent instead.
     */
    private EventHelper() {
        if (SharedPrefHelper.getHelpImprove()) {
            init();
        }
    }

    /**
     * Needs Global.sharedContext set, since both the Cognito provider and the Pinpoint
     * configuration take it as their context.
     */
    private void init() {
        // Initialize the AWS Cognito credentials provider
        CognitoCachingCredentialsProvider cognitoProvider = new CognitoCachingCredentialsProvider(
                Global.sharedContext, // Android context
                POOL_ID, // Identity Pool ID
                Regions.US_EAST_1 // Region
        );

        // Setup the PinpointConfiguration that defines the service behavior
        PinpointConfiguration pinpointConfig = new PinpointConfiguration(
                Global.sharedContext,
                APP_ID,
                Regions.US_EAST_1,
                cognitoProvider);

        // Initialize the Pinpoint analytics system
        pinpointManager = new PinpointManager(pinpointConfig);

        // Initialize or carry forward the client
        client = pinpointManager.getAnalyticsClient();

        // Each init starts a new session: the start time comes from Utils.getCurrentTime() and the
        // ID is a fresh random UUID, so a second init would begin a separate session.
        client.setSessionStartTime(Utils.getCurrentTime().getTime());
        client.setSessionId(UUID.randomUUID().toString());
    }

    public Event createEvent(String eventName) {
        // Once a client exists the opt-in flag is no longer checked, so opting out afterwards does
        // not stop events being created here.
        if (client == null) {
            if (!SharedPrefHelper.getHelpImprove())
                return new Event(null);
            init();
        }
        Event event = new Event(client.createEvent(eventName));
        final String deviceId = Settings.Secure.getString(Global.sharedContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Every real event gets a device_id attribute holding Utils.md5 of the device's
        // ANDROID_ID.
        event.addAttribute(KEY_DEVICE_ID, Utils.md5(deviceId));
        return event;
    }

    /**
     * An event is recorded only when a client exists and the event wraps a real AnalyticsEvent;
     * otherwise the call does nothing.
     */
    public void sendEvent(Event event) {
        if (client != null && event.analyticsEvent != null)
            client.recordEvent(event.analyticsEvent);
    }

    /**
     * Inner, non-static class, so each instance belongs to an EventHelper; a null analyticsEvent
     * marks an inert event produced while the user is opted out.
     */
    public class Event {

        private AnalyticsEvent analyticsEvent;

        public Event(AnalyticsEvent analyticsEvent) {
            this.analyticsEvent = analyticsEvent;
        }

        /**
         * Returns this so calls chain, as in createEvent(...).addAttribute(KEY_PAGE_ID,
         * VALUE_PAGE_ID_MAIN), and does nothing on an inert event.
         */
        public Event addAttribute(String key, String value) {
            if (analyticsEvent != null)
                analyticsEvent.addAttribute(key, value);

            return this;
        }

        /**
         * Same chaining and no-op rule as addAttribute, for numeric metrics such as
         * METRICS_NUMBER_OF_VIDEOS.
         */
        public Event addMetric(String key, Double value) {
            if (analyticsEvent != null)
                analyticsEvent.addMetric(key, value);

            return this;
        }
    }

}
