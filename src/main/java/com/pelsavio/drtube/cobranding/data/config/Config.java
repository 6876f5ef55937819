/*
 * Stores two cobranding flags as booleans in one private SharedPreferences file: whether a
 * resource is installed, and whether it came from WSE. The file is opened once. setContext must
 * run before any getter or setter, because those read the static preferences handle, which starts
 * out null.
 */
package com.pelsavio.drtube.cobranding.data.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsavio.drtube.LogInformation;

public class Config {

    private static final String LOG_TAG = LogInformation.makeLogTag(Config.class);

    private static final String SHARE_PREFERENCE = "cobranding_preference";
    private static final String RESOURCE_INSTALLED = "resource_installed";
    private static final String RESOURCE_INSTALLED_FROM_WSE = "resource_installed_from_wse";

    private static Context mContext = null;
    private static SharedPreferences mSharedPreferences = null;

    public static void setContext(Context context) {
        mContext = context;
        // Only the first call opens the file. Later calls swap the stored Context but keep the
        // same preferences handle.
        if (mSharedPreferences == null) {
            mSharedPreferences = mContext.getSharedPreferences(SHARE_PREFERENCE, Context.MODE_PRIVATE);
        }
    }

    public static boolean isResourceInstalled() {
        // Returns false until the flag has been written.
        return mSharedPreferences.getBoolean(RESOURCE_INSTALLED, false);
    }

    public static void setResourceInstalled(boolean resourceInstalled) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(RESOURCE_INSTALLED, resourceInstalled);
        // commit writes synchronously on the calling thread and returns once the file is updated.
        editor.commit();
    }

    public static boolean isResourceInstalledFromWSE() {
        return mSharedPreferences.getBoolean(RESOURCE_INSTALLED_FROM_WSE, false);
    }

    public static void setResourceInstalledFromWSE(boolean resourceInstalledFromWSE) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(RESOURCE_INSTALLED_FROM_WSE, resourceInstalledFromWSE);
        editor.commit();
    }
}
