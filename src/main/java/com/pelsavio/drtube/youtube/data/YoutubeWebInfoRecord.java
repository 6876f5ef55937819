/*
 * Holds the fields a history row shows; all of them are set once in the constructor and only read
 * through getters, so a changed video needs a new record.
 */
package com.pelsavio.drtube.youtube.data;

/**
 * A video as the history list shows it, made by YtServiceTask code 2. The duration is already
 * formatted (e.g. "03:12") and the thumbnail is a URL.
 */
public class YoutubeWebInfoRecord {

    private String videoId;
    private String title;
    private String channelTitle;
    private String duration;
    /**
     * A single URL, maxres else high, or null when the video had neither.
     */
    private String thumbnails;
    /**
     * YtServiceTask caps it at Integer.MAX_VALUE and uses 0 when the statistics or the count are
     * missing.
     */
    private int viewCount;

    public YoutubeWebInfoRecord(String videoId, String title, String channelTitle, String duration,
                                String thumbnails, int viewCount) {
        this.videoId = videoId;
        this.title = title;
        this.channelTitle = channelTitle;
        this.duration = duration;
        this.thumbnails = thumbnails;
        this.viewCount = viewCount;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public String getDuration() {
        return duration;
    }

    public String getThumbnails() {
        return thumbnails;
    }

    /**
     * Callers must use this spelling to read viewCount.
     */
    public int getViewConunt() {
        return viewCount;
    }

    @Override
    public String toString() {
        return "YoutubeWebInfoRecord{videoId=" + videoId + ", title=" + title + ", channelTitle="
                + channelTitle + ", duration=" + duration + ", viewCount=" + viewCount + "}";
    }
}
