package com.pelsavio.drtube.youtube.background.model;

import com.google.api.services.youtube.model.ThumbnailDetails;
import com.google.api.services.youtube.model.Video;

import java.io.Serializable;

/**
 * A video as the players and caches keep it. Only plain Strings, so it can travel in Intent extras
 * and be stored with Gson. The thumbnail and the duration may be null.
 */
public class YouTubeVideo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    // channel title
    private String subtitle;
    // URL
    private String thumbnail;
    private String duration;
    private String viewCount;

    private YouTubeVideo() {
    }

    public YouTubeVideo(String id, String title, String subtitle, String thumbnail) {
        this(id, title, subtitle, thumbnail, null, null);
    }

    public YouTubeVideo(String id, String title, String subtitle, String thumbnail, String duration, String viewCount) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.thumbnail = thumbnail;
        this.duration = duration;
        this.viewCount = viewCount;
    }

    /**
     * Copies the fields it needs and keeps no reference to the Video. The thumbnail is maxres, else
     * high; the duration stays as the API gives it (e.g. PT3M12S).
     */
    public YouTubeVideo(Video video) {
        id = video.getId();
        if (video.getSnippet() != null) {
            title = video.getSnippet().getTitle();
            subtitle = video.getSnippet().getChannelTitle();
            ThumbnailDetails thumbnails = video.getSnippet().getThumbnails();
            if (thumbnails != null) {
                if (thumbnails.getMaxres() != null) {
                    thumbnail = thumbnails.getMaxres().getUrl();
                } else if (thumbnails.getHigh() != null) {
                    thumbnail = thumbnails.getHigh().getUrl();
                }
            }
        }
        if (video.getContentDetails() != null) {
            duration = video.getContentDetails().getDuration();
        }
        if (video.getStatistics() != null && video.getStatistics().getViewCount() != null) {
            viewCount = video.getStatistics().getViewCount().toString();
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Two entries are the same video when their ids match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof YouTubeVideo)) {
            return false;
        }
        YouTubeVideo other = (YouTubeVideo) o;
        return id != null ? id.equals(other.id) : other.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "YouTubeVideo{id=" + id + ", title=" + title + ", subtitle=" + subtitle
                + ", thumbnail=" + thumbnail + ", duration=" + duration + ", viewCount=" + viewCount + "}";
    }
}
