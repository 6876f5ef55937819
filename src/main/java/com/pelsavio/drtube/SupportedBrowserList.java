/*
 * Singleton list of browser package names, filled by update() and searched without regard to case
 * by contain().
 */
package com.pelsavio.drtube;

import java.util.ArrayList;

public class SupportedBrowserList extends ArrayList<String> {
    private static SupportedBrowserList sInstance;

    public static SupportedBrowserList getInstance() {
        // Created lazily without locking; the first caller also fills the list.
        if (sInstance == null) {
            sInstance = new SupportedBrowserList();
            sInstance.update();
        }
        return sInstance;
    }

    public void update() {
        // Clearing first keeps repeated calls from adding duplicates.
        clear();
        add("com.google.android.browser");
        add("com.android.browser");
        add("com.htc.sense.browser");
        add("com.asus.browser");
        add("com.amazon.cloud9");
        add("com.chrome.beta");
        add("com.android.chrome");
        add("com.sec.android.app.sbrowser");
        add("org.mozilla.firefox");
    }

    public boolean contain(String word) {
        for (String s : this){
            // equalsIgnoreCase returns false for a null word, so contain(null) is false.
            if (s.equalsIgnoreCase(word)){
                return true;
            }
        }
        return false;
    }
}
