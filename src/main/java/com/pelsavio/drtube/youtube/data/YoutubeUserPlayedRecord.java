package com.pelsavio.drtube.youtube.data;

/**
 * A video the user played on this device, kept by YoutubeManager's play history.
 */
public class YoutubeUserPlayedRecord {

    private String videoId;

    public String getVideoId() {
        return videoId;
    }

    @Override
    public String toString() {
        return "YoutubeUserPlayedRecord{videoId=" + videoId + "}";
    }
}
