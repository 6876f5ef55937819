/*
 * Sets up process-wide state at app start: the shared context, a Volley queue, analytics, crash
 * reporting, a logging uncaught-exception handler, a memory-sized Picasso cache and a per-version
 * reset of stored default music. Global.sharedContext is assigned first because the Volley queue,
 * EventHelper and appName() all read it. A lifecycle callback starts BlockScreenService with a
 * lock action when a non-lock-screen activity resumes during bed time. The crash listener sends
 * the device's ANDROID_ID as user ID and the app's logcat lines as description.
 */
package com.pelsavio.drtube;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.multidex.MultiDex;

import com.android.volley.toolbox.Volley;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.pelsavio.drtube.activity.LockScreenActivity;
import com.pelsavio.drtube.service.BlockScreenService;
import com.pelsavio.drtube.youtube.PlaylistManager;
import com.pelsavio.drtube.youtube.YoutubeMainCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class Application extends android.app.Application {

    final static String TAG = "Application";

    @Override
    public void onCreate() {
        super.onCreate();
        Global.sharedContext = this;
        Log.d(TAG, "onCreate()");

        // Instantiate the RequestQueue
        Global.mVolleyQueue = Volley.newRequestQueue(Global.sharedContext);
        registerActivityLifecycleCallbacks(activityCallbacks);

        // The app_launched event goes through EventHelper, which yields an inert event when the
        // user has not opted in, so nothing is recorded in that case.
        EventHelper.Event event = EventHelper.getInstanse().createEvent(EventHelper.EVENT_APP_LAUNCHED);
        if (event != null)
            EventHelper.getInstanse().sendEvent(event);

        try {
            // GET_META_DATA is needed for ai.metaData to be filled; if the manifest has no
            // meta-data the bundle is null, the resulting NullPointerException is caught below and
            // crash reporting is simply not registered.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String appId = bundle.getString("net.hockeyapp.android.appIdentifier");
            CrashManager.register(this, appId, new CustomCrashManagerListener());
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        // set up Firebase remote config
        FirebaseRemoteConfigSingleton.getInstance();
        TestManager.getsInstance();

        // Later uncaught exceptions are logged here, then passed on to the default handler
        // installed before (the crash reporter's, or Android's), which reports them and ends the
        // process.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // When no handler was installed before, only the log line is written.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Log.d(TAG, "uncaughtException: ");
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, ex);
                }
            }
        });
        // size the image cache from the currently available memory
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // One seventh of the memory available at startup or of the app's heap limit, whichever is
        // smaller: for example 700 MB available and a 512 MB heap give a 73 MB image cache.
        int cacheSize = (int) (Math.min(mi.availMem, Runtime.getRuntime().maxMemory()) / 7);
        Log.d(TAG, "onCreate: use mi" + cacheSize + " bytes");
        LruCache lruCache = new LruCache(cacheSize);
        // Picasso.setSingletonInstance throws if the default instance was already created, so this
        // must run before any code obtains Picasso's singleton.
        Picasso picasso = new Picasso.Builder(this).memoryCache(lruCache).build();
        Picasso.setSingletonInstance(picasso);

        Log.d(TAG, "onCreate: getCurrentLocale=" + getCurrentLocale(this));
        Log.d(TAG, "onCreate: getCurrentLocale(display)=" + Locale.getDefault().getDisplayLanguage());
        YoutubeMainCache.getsInstance();
        // check version;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            final int versionCode = pInfo.versionCode;
            Log.d(TAG, "onCreate: versionCode=" + versionCode);
            Log.d(TAG, "onCreate: getCurrentVersion()=" + SharedPrefHelper.getCurrentVersion());
            // When the installed versionCode differs from the stored one, for example after an
            // update, the default music list for the current mapping locale is set to null and the
            // new code stored, so this reset happens once per version change.
            if (SharedPrefHelper.getCurrentVersion() != versionCode) {
                SharedPrefHelper.setYoutubeDefaultMusics(PlaylistManager.getsInstance().getCurrentMappingLocale(), null);
                SharedPrefHelper.setCurrentVersion(versionCode);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * From Android N the configuration holds a locale list whose first entry is the primary
     * locale; older releases expose a single locale field.
     */
    private Locale getCurrentLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }

    /**
     * Reads Global.sharedContext, so it works only after onCreate has assigned it.
     */
    public static String appName() {
        return Global.sharedContext.getString(R.string.app_name);
    }

    Application.ActivityLifecycleCallbacks activityCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The LockScreenActivity check keeps the lock screen's own resume from starting the
            // service again; any other activity resumed during bed time triggers the lock action.
            if (SharedPrefHelper.isBedTime() && !(activity instanceof LockScreenActivity)) {
                Intent intent = new Intent(Application.this, BlockScreenService.class);
                intent.setAction("com.pelsavio.androidmdm.LOCK_SCREEN");
                startService(intent);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
    /**
     * Supplies the crash reporter with the user ID and description attached to each report and
     * with its two behaviour flags.
     */
    public class CustomCrashManagerListener extends CrashManagerListener {

        @Override
        public String getUserID() {
            return getUDID();
        }

        @Override
        public String getDescription() {
            StringBuilder log = new StringBuilder();
            try {
                // The -d option dumps the current log buffer and exits, so readLine eventually
                // returns null; the filter keeps the DrTube tag at debug level and silences every
                // other tag.
                Process process = Runtime.getRuntime().exec("logcat -d DrTube:D *:S");
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));

                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    log.append(line);
                    log.append(System.getProperty("line.separator"));
                }
                bufferedReader.close();
            } catch (IOException e) {
                // An IOException discards anything already read and sends an empty description.
                return "";
            }

            return log.toString();
        }

        @Override
        public boolean ignoreDefaultHandler() {
            return true;
        }

        /**
         * Crash reports are uploaded automatically rather than after asking the user.
         */
        @Override
        public boolean shouldAutoUploadCrashes() {
            return true;
        }

        /**
         * The device's ANDROID_ID serves as the user ID of each crash report.
         */
        private String getUDID() {
            return Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }


    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can be
        // loaded once onCreate runs on pre-Lollipop devices.
        MultiDex.install(this);
    }


}
