/*
 * Shows a splash logo, waits about half a second on a background task, then fades into the entry
 * page with startActivityForResult. When that page returns, it shows a toast and lets a tap on the
 * logo reopen it. Two other helpers reach the same transition: one tints the logo and makes it
 * clickable, and the other waits for a playlist-detail request to complete.
 */
package com.pelsavio.drtube.activity;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelsavio.drtube.R;
import com.pelsavio.drtube.youtube.PlaylistManager;
import com.pelsavio.drtube.youtube.connection.YoutubeSearchTask;
import com.pelsavio.drtube.youtube.connection.YtServerResponseListener;

/**
 * Splash animation of transition to next page
 */
public class LandingPageActivity extends OtgBaseActivity {

    /**
     * Looked up again in onActivityResult before the click listener is attached to it.
     */
    private View imgLogo;
    /**
     * Request code for the entry page, matched in onActivityResult to tell its result apart from
     * any other.
     */
    private static final int REQ_GO_TO_MAIN_PAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lading_page);
        imgLogo = findViewById(R.id.imgLogo);

        // The pause runs off the UI thread, so the splash layout can draw while it waits.
        pauseToEnterNextPage();
    }

    private void pauseToEnterNextPage() {
        // doInBackground only sleeps; the work that matters happens in onPostExecute, which runs
        // on the UI thread and so may start an activity.
        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... commandList) {
                try {
                    // A 500 ms pause. If it is interrupted, the transition still happens, only
                    // sooner.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                transitionToEntryPage();
            }

            @Override
            protected void onProgressUpdate(Void... result) {
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Makes the logo a tap target for the entry page and applies a color filter. A saturation of 1
     * leaves the logo's colors as they are.
     */
    private void changeLogoToWhite() {
        ImageView img = (ImageView) findViewById(R.id.imgLogo);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transitionToEntryPage();
            }
        });
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        img.setColorFilter(filter);
    }

    /**
     * The one route to the entry page used by every path in this class. It is started for a result
     * so that onActivityResult runs when the user comes back.
     */
    private void transitionToEntryPage() {
        Log.d(TAG, "transitionToEntryPage: ");
        final Intent intent = new Intent(LandingPageActivity.this, YoutubeEntryActivity.class);
        startActivityForResult(intent, REQ_GO_TO_MAIN_PAGE);
        // Must run right after startActivity so the fade animations replace the default transition
        // for this switch.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Runs when the entry page finishes and control returns to the splash. The toast tells the
     * user to press back again to leave, and the logo becomes a button to go back in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode=" + requestCode + " resultCode=" + resultCode);

        if (requestCode == REQ_GO_TO_MAIN_PAGE) {
            Log.d(TAG, "onActivityResult: REQ_GO_TO_MAIN_PAGE");
            Toast.makeText(this, R.string.toast_re_press_backkey_to_exit, Toast.LENGTH_SHORT).show();

            imgLogo = findViewById(R.id.imgLogo);
            imgLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    transitionToEntryPage();
                }
            });
        }
    }

    /**
     * Takes the current playlist id from the PlaylistManager singleton and requests its details.
     * The page changes only when completedRequest is called, so the transition waits for the
     * response instead of a fixed delay.
     */
    private void preloadDefaultConfigure() {
        String playlistId = PlaylistManager.getsInstance().getPlaylistId();

        YoutubeSearchTask youtubeSearchTask = new YoutubeSearchTask(YoutubeSearchTask.REQ_SEARCH_PLAYLIST_DETAIL);
        youtubeSearchTask.setServerResponseListener(new YtServerResponseListener() {
            @Override
            public void prepareRequest(Object... args) {

            }

            @Override
            public void goBackground(Object... args) {

            }

            @Override
            public void completedRequest(Object... args) {
                transitionToEntryPage();
            }
        });

        youtubeSearchTask.execute(playlistId);
    }
}
