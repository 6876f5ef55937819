/*
 * When run, and only while the shared progress dialog is showing, this shows a short retry toast,
 * dismisses the dialog, and then starts background playback for the activity. The showing check
 * must come first, because dismissProgressDlg sets the shared field back to null.
 */
package com.pelsavio.drtube.activity.customview;

import android.app.Activity;
import android.widget.Toast;

import com.pelsavio.drtube.Global;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.youtube.YoutubeManager;

final class RetryPlaybackRunnable  implements Runnable {

    RetryPlaybackRunnable(final Activity activity){
        this.activity = activity;
    }

    @Override
    public void run(){
        if (ProcessDialogHandler.mPDialog != null && ProcessDialogHandler.mPDialog.isShowing() ) {
            Toast.makeText(activity, Global.sharedContext.getString(R.string.yt_error_retry),
                           Toast.LENGTH_SHORT).show();
            // dismissProgressDlg also shows its own long toast, so the user sees two messages in
            // turn.
            ProcessDialogHandler.dismissProgressDlg(activity);
            YoutubeManager.playBackgroundVideo(activity);
        }
    }

    final Activity activity;
}
