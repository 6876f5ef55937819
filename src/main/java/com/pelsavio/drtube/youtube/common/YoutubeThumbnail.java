/*
 * Builds thumbnail image URLs from a video id and a size; the one-argument form uses DEFAULT.
 */
package com.pelsavio.drtube.youtube.common;

public class YoutubeThumbnail {

    public final static String YOUTUBE_THUMBNAIL_PREFIX = "https://i.ytimg.com/vi/";

    public enum ThumbnailSize{
        DEFAULT,
        MEDIUM,
        HIGH,
        STANDARD,
        MAXRES
    }

    public static String getThumbnail(String videoId){
        return getThumbnail(videoId, ThumbnailSize.DEFAULT);
    }

    public static String getThumbnail(String videoId, ThumbnailSize size){
        String thumbnailName = "default.jpg";
        switch (size){
            case DEFAULT:
                break;
            case MEDIUM:
                thumbnailName = "mq"+"default.jpg";
                break;
            case HIGH:
                thumbnailName = "hq"+"default.jpg";
                break;
            case STANDARD:
                thumbnailName = "sd"+"default.jpg";
                break;
            case MAXRES:
                thumbnailName = "maxres"+"default.jpg";
                break;
        }

        return YOUTUBE_THUMBNAIL_PREFIX+videoId+"/"+thumbnailName;
    }

}
