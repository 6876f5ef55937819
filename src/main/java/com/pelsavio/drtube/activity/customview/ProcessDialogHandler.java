/*
 * Holds a shared progress dialog in a static field and dismisses it on request. dismissProgressDlg
 * clears the field and then shows a long toast; the show method has an empty body.
 */
package com.pelsavio.drtube.activity.customview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import com.pelsavio.drtube.R;

public class ProcessDialogHandler {

    public final static String TAG = ProcessDialogHandler.class.getSimpleName();
    /**
     * Static and public, so other classes such as RetryPlaybackRunnable can check whether it is
     * showing.
     */
    public static ProgressDialog mPDialog = null;
    public ProcessDialogHandler() {
    }

    public static void showProgressDlg( final Activity activity) {
    }

    public static void dismissProgressDlg(Activity activity ) {
        if (mPDialog != null && mPDialog.isShowing()) {
            try {
                mPDialog.dismiss();
                // Cleared after dismissal so that later checks for a showing dialog fail.
                mPDialog = null;
                Toast.makeText(activity, R.string.yt_search_bg_play_taost, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.d(TAG, "showProgressDlg: e=" + e);
            }
        }
    }
}
