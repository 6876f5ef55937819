package com.pelsavio.drtube;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard, as the inline code in YoutubeSearchFragment does.
 */
public class KeyboardManager {

    private static KeyboardManager sInstance;

    public static KeyboardManager getsInstance() {
        if (sInstance == null) {
            sInstance = new KeyboardManager();
        }
        return sInstance;
    }

    /**
     * Does nothing when the activity is gone (null) or has no focused view.
     */
    public void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
