package com.pelsavio.drtube.youtube.connection;

import android.util.Log;

import com.google.api.services.youtube.model.Video;
import com.pelsavio.drtube.youtube.YoutubeManager;
import com.pelsavio.drtube.youtube.background.model.YouTubeVideo;
import com.pelsavio.drtube.youtube.data.YoutubeWebInfoRecord;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Same protocol as YoutubeSearchTask, whose code 1 (keyword search, a List of Video) it runs as
 * it is. Code 2: execute(String[] videoIds) gives a List of YoutubeWebInfoRecord, in the order of
 * the ids.
 */
public class YtServiceTask extends YoutubeSearchTask {

    public static final String TAG = "YtServiceTask";

    public static final int REQ_SEARCH_WEB_INFO = 2;

    private int requestCode;

    public YtServiceTask(int code) {
        super(code);
        requestCode = code;
    }

    @Override
    protected Object[] doInBackground(Object... objects) {
        if (requestCode != REQ_SEARCH_WEB_INFO) {
            return super.doInBackground(objects);
        }
        Log.d(TAG, "doInBackground: requestCode=" + requestCode);
        // The caller passes one String[], which arrives as the varargs array itself.
        return new Object[]{requestCode, searchWebInfo((String[]) objects)};
    }

    /**
     * One record per id that the server knows, duplicates included. The ids go to
     * YoutubeSearchTask's search in batches; a batch whose call fails gives no records.
     */
    private List<YoutubeWebInfoRecord> searchWebInfo(String[] videoIds) {
        Log.d(TAG, "searchWebInfo: size=" + videoIds.length);
        HashMap<String, Video> found = new HashMap<String, Video>();
        for (Video video : search(videoIds)) {
            found.put(video.getId(), video);
        }

        List<YoutubeWebInfoRecord> records = new ArrayList<YoutubeWebInfoRecord>();
        for (String id : videoIds) {
            Video video = found.get(id);
            if (video != null) {
                records.add(toRecord(video));
            }
        }
        return records;
    }

    private YoutubeWebInfoRecord toRecord(Video video) {
        // YouTubeVideo picks the title, channel, thumbnail (maxres, else high) and raw duration.
        YouTubeVideo v = new YouTubeVideo(video);
        int viewCount = 0;
        if (video.getStatistics() != null && video.getStatistics().getViewCount() != null) {
            viewCount = video.getStatistics().getViewCount().min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
        }
        return new YoutubeWebInfoRecord(v.getId(), v.getTitle(), v.getSubtitle(),
                YoutubeManager.getDuration(v.getDuration()), v.getThumbnail(), viewCount);
    }
}
