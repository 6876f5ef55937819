package com.pelsavio.drtube.youtube.background;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelsavio.drtube.Log;
import com.pelsavio.drtube.youtube.YoutubeManager;

/**
 * Handles action_play with "position" in milliseconds (YoutubeManager.resumeVideoAt): the track
 * that plays in the floating player resumes at that time. It holds no player of its own.
 */
public class BackgroundAudioService extends Service {

    public static final String TAG = "BackgroundAudioService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "action_play".equals(intent.getAction())) {
            int timeMillis = intent.getIntExtra(YoutubeManager.YOUTUBE_POSITION, 0);
            Log.d(TAG, "onStartCommand: resume at " + timeMillis);
            FloatingYoutubeService.resumeAt(timeMillis);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
