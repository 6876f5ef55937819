/*
 * Holds one shared ArrayList of package names. getInstance builds the instance and fills it once.
 * update refills it using SharedPrefHelper.isPhoneOnly(): the settings and phone packages are
 * always kept, and contact, dialer and call packages are added only in phone-only mode.
 */
package com.pelsavio.drtube;

import java.util.ArrayList;

public class LockScreenWhiteList extends ArrayList<String> {
    private static LockScreenWhiteList sInstance;
    private static final String[] whitelist = {"settings", "phone", "contacts", "dialer", "call", "tel", "inputmethod"};

    public static LockScreenWhiteList getInstance() {
        if (sInstance == null) {
            sInstance = new LockScreenWhiteList();
            sInstance.update();
        }
        return sInstance;
    }

    /**
     * Writes to sInstance, not this, and clears the list first. Calling it after the phone-only
     * setting changes therefore replaces the entries instead of adding to them.
     */
    public void update() {
        sInstance.clear();
        sInstance.add("com.android.settings");
        sInstance.add("com.android.phone");
        if (SharedPrefHelper.isPhoneOnly()) {
            sInstance.add("com.htc.contacts");
            sInstance.add("com.android.contacts");
            sInstance.add("com.samsung.android.contacts");
            sInstance.add("com.asus.contacts");
            sInstance.add("com.sonymobile.android.dialer");
            sInstance.add("com.google.android.dialer");
            sInstance.add("com.samsung.android.incallui");
            sInstance.add("com.android.server.telecom");
            sInstance.add("com.android.incallui");
            sInstance.add("com.asus.asusincallui");
            sInstance.add("com.asus.contacts");
        }
    }

    /**
     * Decides from fixed names, not from the list contents. Settings and phone must match exactly,
     * ignoring case. In phone-only mode, any package whose name contains one of the whitelist
     * fragments also passes, for example "com.example.dialer" through "dialer".
     */
    public boolean contain(String packageName) {
        if (packageName.equalsIgnoreCase("com.android.settings") || packageName.equalsIgnoreCase("com.android.phone")) {
            return true;
        }

        if (SharedPrefHelper.isPhoneOnly()) {
            for (final String item : whitelist) {
                if (packageName.contains(item)) {
                    return true;
                }
            }
        }

        return false;
    }


}
