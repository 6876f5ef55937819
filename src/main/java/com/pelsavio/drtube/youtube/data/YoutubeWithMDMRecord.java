package com.pelsavio.drtube.youtube.data;

/**
 * One watch-history entry as the MDM side reports it. Read with Gson from the stored MDM history
 * value (SharedPrefHelper.getMdmYoutubeHistory), a JSON array such as
 * [{"videoId":"abc","title":"T","thumbnailUrl":"http://..","start":"2024-05-01T10:00:00Z",
 * "end":"2024-05-01T10:02:05Z","periodMs":125000}].
 * start and end use the format of Utils.convertTimeToGmtFormat, so they compare as strings.
 */
public class YoutubeWithMDMRecord {

    private String videoId;
    private String title;
    private String thumbnailUrl;
    private String start;
    private String end;
    private long periodMs;

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public long getPeriodMs() {
        return periodMs;
    }

    @Override
    public String toString() {
        return "YoutubeWithMDMRecord{videoId=" + videoId + ", title=" + title + ", start=" + start
                + ", end=" + end + ", periodMs=" + periodMs + "}";
    }
}
