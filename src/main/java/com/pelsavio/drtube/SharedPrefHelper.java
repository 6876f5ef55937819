/*
 * Stores and reads the app's settings, flags, tokens, histories and last location as key-value
 * pairs in one private SharedPreferences file. Every accessor fetches that file from
 * Global.sharedContext on each call, so the context must be set before any method here runs.
 * Setters write through apply() and getters return a fixed default when a key is absent, so a
 * missing setting reads as false, 0, an empty string or an empty set rather than failing. Two
 * values are packed across entries: a location is split into three string keys, and a list of
 * music ids is joined into one comma-separated string under a per-list key. clearAll removes every
 * entry in the file at once.
 */
package com.pelsavio.drtube;

import android.content.Context;
import android.location.Location;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * All members are static and no state is kept in the class itself; Android caches
 * SharedPreferences per file name, so the repeated getSharedPreferences calls return the same
 * object and share one in-memory map.
 */
public class SharedPrefHelper {
    static final String TAG = "SharedPrefHelper";

    /**
     * Name of the single file that every accessor uses; MODE_PRIVATE limits it to this app's user
     * ID, and renaming it leaves all earlier saved values unreachable.
     */
    private static String pref = "shared_pref";
    /**
     * Storage keys, one per setting; each must stay unique and unchanged, because a renamed key
     * reads back as its default and reading a key with a getter of a different type than it was
     * written with throws ClassCastException.
     */
    private static String kName = "name";
    private static String kIsAdmin = "is_admin";
    private static String kPinCode = "pin_code";
    private static String kAccount = "account";
    private static String kToken = "token";
    private static String kAccessToken = "access_token";
    private static String kRefreshToken = "refresh_token";
    private static String kMode = "mode";
    private static String kCategories = "categories";
    private static String kFilterLevel = "filterLevel";
    private static String kWebFilterEnabled = "web_filter_enabled";
    private static String kYoutubeFilterEnabled = "youtube_filter_enabled";
    private static String kAdBlockEnabled = "adblock_enabled";
    private static String kVpnPrepared = "vpn_prepared";
    private static String kIsBetaUser = "is_beta_user";
    private static String kUUID = "UUID";
    private static String kIsBedTime = "is_bed_time";
    private static String kIsPhoneOnly = "is_phone_only";
    private static String kIsYoutubeRestricted = "is_youtube_restricted";

    private static String kYoutubeHistory = "youtube_history";

    private static String kEulaAccepted = "eula_accepted";
    private static String kHelpToImprove = "help_to_improve";
    private static String kShownEula = "shown_eula";
    private static String kShownProtectedDialog = "shown_protected_dialog";
    private static String kYoutubeLocalHistory = "youtube_local_history";
    private static String kYoutubeLoveHistory = "youtube_love_history";
    private static String kYoutubeMainHistory = "youtube_main_history";
    private static String kYoutubeAccountName = "youtube_account_name";
    private static String kGDPRShown = "gdpr_shown";
    private static String kReminderEnabled = "reminder_enabled";
    private static String kReminderSeconds = "reminder_seconds";
    private static String kFirstTimePermissionSent = "first_time_permission_sent";
    private static String kRegisterMDMSuccess = "register_mdm_success";
    private static String kLastLocationProvider = "last_location_provider";
    private static String kLastLocationLongtitude = "last_location_longtitude";
    private static String kLastLocationLatitude = "last_location_latitude";
    private static String kLastLocation = "last_location";
    private static String kLocationReported = "location_reported";
    private static String kMemberId = "member_id";
    /**
     * Only a prefix: the real key for each list is this value, an underscore and the caller's key,
     * so separate lists never overwrite each other.
     */
    private static String kYoutubeDefaultMusics = "youtube_default_musics";

    private static String kLocationPermissionFirstTime = "location_permission_first_time_never_ask";
    private static String kDefaultLocationSent = "is_default_location_sent";

    private static String kNeedUpdateMusicIds = "need_update_music_ids";
    private static String kFirebasePolicy = "firebase_policy";

    private static String kAddToFavoriteCount = "add_to_favorite_count";
    private static String kEnableBackgroundPlay = "enable_background_play";

    private static String kEverFirstTimeReload = "ever_first_time_reload";

    private static String kCurrentVersionNumber = "current_version_number";


    public static void clearAll() {
        // apply() empties the in-memory map before returning and writes the change to disk in the
        // background.
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().clear().apply();
        // A second pass removes any key that getAll() still reports, each with a synchronous
        // commit() that returns only after the disk write.
        for (Map.Entry<String, ?> entry : Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getAll().entrySet()) {
            Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().remove(entry.getKey()).commit();
        }
    }

    public static void setReminderEnabled(boolean enabled) {
        // apply() makes the new value visible to getReminderEnabled() at once, even before the
        // disk write ends; the same holds for every setter below.
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putBoolean(kReminderEnabled, enabled).apply();
    }

    public static boolean getReminderEnabled() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getBoolean(kReminderEnabled, false);
    }

    public static void setReminderSeconds(long seconds) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putLong(kReminderSeconds, seconds).apply();
    }

    public static long getReminderSeconds() {
        // When never set this returns 30 * 60 = 1800, thirty minutes if read as seconds; a stored
        // 0 is returned as 0, not replaced by the default.
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getLong(kReminderSeconds, 30 * 60);
    }

    public static void setIsBetaUser(boolean isBetaUser) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putBoolean(kIsBetaUser, isBetaUser).apply();
    }

    public static boolean isBetaUser() {
        // Like most flags here this reads false until written; only isFirstTimeNeverAskLocation
        // and isYoutubeRestricted default to true.
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getBoolean(kIsBetaUser, false);
    }

    public static void setRegisterMDMSuccess(boolean registerMDMSuccess) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putBoolean(kRegisterMDMSuccess, registerMDMSuccess).apply();
    }

    public static boolean getRegisterMDMSuccess() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getBoolean(kRegisterMDMSuccess, false);
    }

    public static void setPermissionSent(boolean permissionSent) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putBoolean(kFirstTimePermissionSent, permissionSent).apply();
    }

    public static boolean getPermissionSent() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getBoolean(kFirstTimePermissionSent, false);
    }

    public static void setName(String name) {
        // putString with null removes the key, so setName(null) makes getName() return the empty
        // default again; the same holds for every string setter here.
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putString(kName, name).apply();
    }

    public static String getName() {
        // Returns "" when no name is stored, so callers test for emptiness instead of null.
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getString(kName, "");
    }

    public static void setVpnPrepared(boolean prepared) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putBoolean(kVpnPrepared, prepared).apply();
    }

    public static boolean getVpnPrepared() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getBoolean(kVpnPrepared, false);
    }

    public static void setYoutubeFilterEnabled(boolean yes) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putBoolean(kYoutubeFilterEnabled, yes).apply();
    }


    public static boolean getYoutubeFilterEnabled() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getBoolean(kYoutubeFilterEnabled, false);
    }

    public static void setWebFilterEnabled(boolean yes) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putBoolean(kWebFilterEnabled, yes).apply();
    }

    public static boolean getWebFilterEnabled() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getBoolean(kWebFilterEnabled, false);
    }

    public static void setAdBlockEnabled(boolean yes) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putBoolean(kAdBlockEnabled, yes).apply();
    }

    public static boolean getAdBlockEnabled() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getBoolean(kAdBlockEnabled, false);
    }

    public static void setCategories(Set<String> categories) {
        // putStringSet with a null set removes the key, after which getCategories() yields an
        // empty set.
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putStringSet(kCategories, categories).apply();
    }

    public static void setFilterLevel(int level) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putInt(kFilterLevel, level).apply();
    }

    public static int getFilterLevel() {
        // Reads 100 when unset; writes accept any int, as no range is checked here.
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getInt(kFilterLevel, 100);
    }

    public static Set<String> getCategories() {
        // The fallback HashSet is created on each call, so an absent key gives a new empty set; a
        // stored set comes from the shared cache and must not be modified by the caller.
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getStringSet(kCategories, new HashSet<String>());
    }

    public static void setMode(String mode) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putString(kMode, mode).apply();
    }

    public static String getMode() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getString(kMode, "");
    }

    /**
     * The access, refresh and plain tokens live under three separate keys and are written
     * independently of one another; an empty string from a getter means that token was never
     * stored or was set to null.
     */
    public static void setAccessToken(String accessToken) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putString(kAccessToken, accessToken).apply();
    }

    public static String getAccessToken() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getString(kAccessToken, "");
    }

    public static void setRefreshToken(String refreshToken) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putString(kRefreshToken, refreshToken).apply();
    }

    public static String getRefreshToken() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getString(kRefreshToken, "");
    }

    public static void setToken(String token) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putString(kToken, token).apply();
    }

    public static String getToken() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getString(kToken, "");
    }

    public static void setAccount(String account) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putString(kAccount, account).apply();
    }

    public static String getAccount() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getString(kAccount, "");
    }

    public static void setUUID(String uuid) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putString(kUUID, uuid).apply();
    }

    public static String getUUID() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getString(kUUID, "");
    }

    public static void setPinCode(String pinCode) {
        // The pin code is kept as the exact string given, with no format or length check.
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putString(kPinCode, pinCode).apply();
    }

    public static String getPinCode() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getString(kPinCode, "");
    }

    public static void setIsAdmin(boolean isAdmin) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putBoolean(kIsAdmin, isAdmin).apply();
    }


    public static boolean getIsAdmin() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getBoolean(kIsAdmin, false);
    }

    public static void setFirstTimeNeverAskLocation(boolean isNeverAsk) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putBoolean(kLocationPermissionFirstTime, isNeverAsk).apply();
    }

    public static boolean isFirstTimeNeverAskLocation() {
        // Reads true until setFirstTimeNeverAskLocation stores a value, so the first check after
        // install or clearAll sees true.
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getBoolean(kLocationPermissionFirstTime, true);
    }

    public static void setDefaultLocationSent(boolean isSent) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putBoolean(kDefaultLocationSent, isSent).apply();
    }

    public static boolean isDefaultLocationSent() {
        // Reads false until setDefaultLocationSent(true) has been called.
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getBoolean(kDefaultLocationSent, false);
    }

    public static void setIsBedTime(boolean isBedTime) {
            Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putBoolean(kIsBedTime, isBedTime).apply();
    }

    public static boolean isBedTime() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getBoolean(kIsBedTime, false);
    }

    public static void setIsPhoneOnly(boolean phoneOnly) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putBoolean(kIsPhoneOnly, phoneOnly).apply();
    }

    public static boolean isPhoneOnly() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getBoolean(kIsPhoneOnly, false);
    }

    public static void setIsYoutubeRestricted(boolean restricted) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putBoolean(kIsYoutubeRestricted, restricted).apply();
    }

    public static boolean isYoutubeRestricted() {
        // Reads true by default, so restriction is on until something stores false.
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getBoolean(kIsYoutubeRestricted, true);
    }

    public static void setMdmYoutubeHistory(String history) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putString(kYoutubeHistory, history).apply();
    }

    public static String getMdmYoutubeHistory() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getString(kYoutubeHistory, "");
    }

    /**
     * The two EULA accessors are the only synchronized methods here, locking on the
     * SharedPrefHelper class; they wait only for each other, while every other accessor runs
     * without that lock.
     */
    synchronized public static void setEulaAccepted(boolean yes) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putBoolean(kEulaAccepted, yes).apply();
    }

    synchronized public static boolean getEulaAccepted() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getBoolean(kEulaAccepted, false);
    }

    public static void setHelpImprove(boolean yes) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putBoolean(kHelpToImprove, yes).apply();
    }

    public static boolean getHelpImprove() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getBoolean(kHelpToImprove, false);
    }

    public static void setIsShownEula(boolean yes) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putBoolean(kShownEula, yes).apply();
    }

    public static boolean getIsShownEula() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getBoolean(kShownEula, false);
    }

    public static void setIsShownProtectedDialog(boolean yes) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putBoolean(kShownProtectedDialog, yes).apply();
    }

    public static boolean getIsShownProtectedDialog() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getBoolean(kShownProtectedDialog, false);
    }

    public static void setYoutubeLocalHistory(String history) {
        // Histories are stored as single opaque strings; whatever format the caller uses is
        // written and returned unchanged, with "" meaning none.
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putString(kYoutubeLocalHistory, history).apply();
    }

    public static String getYoutubeLocalHistory() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getString(kYoutubeLocalHistory, "");
    }

    public static void setYoutubeLoveHistory(String loveHistory) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putString(kYoutubeLoveHistory, loveHistory).apply();
    }

    public static String getYoutubeLoveHistory() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getString(kYoutubeLoveHistory, "");
    }

    public static void setYoutubeMainHistory(String mainHistory) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putString(kYoutubeMainHistory, mainHistory).apply();
    }

    public static String getYoutubeMainHistory() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getString(kYoutubeMainHistory, "");
    }

    public static void setYoutubeAccountName(String name) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putString(kYoutubeAccountName, name).apply();
    }

    public static String getYoutubeAccountName() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getString(kYoutubeAccountName, "");
    }

    public static void setGDPRShown(boolean shown) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putBoolean(kGDPRShown, shown).apply();
    }

    public static boolean isGDPRShown() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getBoolean(kGDPRShown, false);
    }

    /**
     * Persists only the provider, longitude and latitude, each through its own editor and apply();
     * time, accuracy, altitude and other fields are not kept. lastLocation must be non-null, since
     * its getters are called directly.
     */
    public static void setLastLocation(Location lastLocation) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putString(kLastLocationProvider, lastLocation.getProvider()).apply();
        // Double values are stored as text; String.valueOf(double) round-trips, so for example
        // -73.5 is saved as "-73.5" and parsed back to exactly -73.5.
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putString(kLastLocationLongtitude, String.valueOf(lastLocation.getLongitude())).apply();
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putString(kLastLocationLatitude, String.valueOf(lastLocation.getLatitude())).apply();
    }

    /**
     * Rebuilds a Location from the three stored strings; with nothing saved the result has an
     * empty provider at longitude 0 and latitude 0, and text that is not a number would throw
     * NumberFormatException.
     */
    public static Location getLastLocation() {
        String provider = Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getString(kLastLocationProvider, "");
        double longitude = Double.parseDouble(Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getString(kLastLocationLongtitude, "0"));
        double latitude = Double.parseDouble(Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getString(kLastLocationLatitude, "0"));
        // Only provider and coordinates are restored; time and accuracy stay at the new object's
        // initial values.
        Location location = new Location(provider);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        return location;
    }

    public static void setLocationReported(boolean reported) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putBoolean(kLocationReported, reported).apply();
    }

    public static boolean getLocationReported() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getBoolean(kLocationReported, false);
    }

    public static void setMemberId(String id) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putString(kMemberId, id).apply();
    }

    public static String getMemberId() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getString(kMemberId, "");
    }

    public static void setYoutubeDefaultMusics(String key, String[] musicIds) {
        // Each id is followed by a comma, so {"a1","b2"} becomes "a1,b2,"; a null array stores "",
        // and a null element is written as the text "null". Ids must not contain commas, since
        // reading splits on them.
        StringBuilder musics = new StringBuilder("");
        if (musicIds != null) {
            for (int i = 0; i < musicIds.length; i++) {
                musics.append(musicIds[i]).append(",");
            }
        }
        _setYoutubeDefaultMusics(key, musics.toString());
    }

    public static String[] getYoutubeDefaultMusics(String key) {
        // String.split drops trailing empty strings, so "a1,b2," reads back as {"a1","b2"}; a
        // missing or empty value yields a one-element array holding "", not an empty array.
        return _getYoutubeDefaultMusics(key).split(",");
    }

    private static void _setYoutubeDefaultMusics(String key, String musicIds) {
        // String concatenation turns a null key into "null", so the name becomes the prefix
        // followed by "_null".
        String k = kYoutubeDefaultMusics + "_" + key;
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putString(k, musicIds).apply();
    }

    private static String _getYoutubeDefaultMusics(String key) {
        String k = kYoutubeDefaultMusics + "_" + key;
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getString(k, "");
    }

    public static void setNeedUpdateMusicIds(boolean need) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putBoolean(kNeedUpdateMusicIds, need).apply();
    }

    public static boolean getNeedUpdateMusicIds() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getBoolean(kNeedUpdateMusicIds, false);
    }

    public static void setFirebasePolicy(int policy) {
        // Stores the policy number unchecked; reads 0 when none was written.
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putInt(kFirebasePolicy, policy).apply();
    }

    public static int getFirebasePolicy() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getInt(kFirebasePolicy, 0);
    }

    /**
     * Overwrites rather than adds: to count up, read getAddToFavoriteCount(), add one, and write
     * the sum back.
     */
    public static void setAddToFavoriteCount(int count) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putInt(kAddToFavoriteCount, count).apply();
    }

    public static int getAddToFavoriteCount() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getInt(kAddToFavoriteCount, 0);
    }

    public static void setBackgroundPlayEnable(boolean setValue) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putBoolean(kEnableBackgroundPlay, setValue).apply();
    }

    public static boolean getBackgroundPlayEnable() {
        // Reads false when unset; TestManager.isIsScreenOffPausePlayer returns the inverse of this
        // value.
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getBoolean(kEnableBackgroundPlay, false);
    }

    public static void setEverFirstTimeReload(boolean setValue) {
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putBoolean(kEverFirstTimeReload, setValue).apply();
    }

    public static boolean getEverFirstTimeReload() {
        // Reads false until setEverFirstTimeReload stores true, and again after clearAll.
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getBoolean(kEverFirstTimeReload, false);
    }

    public static void setCurrentVersion(int version) {
        // Stores the version number as given; getCurrentVersion returns 0 when none has been
        // written.
        Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putInt(kCurrentVersionNumber, version).apply();
    }

    public static int getCurrentVersion() {
        return Global.sharedContext.getSharedPreferences(pref, Context.MODE_PRIVATE).getInt(kCurrentVersionNumber, 0);

    }

}
