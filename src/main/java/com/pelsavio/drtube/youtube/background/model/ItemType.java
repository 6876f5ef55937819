/*
 * Kinds of media item: none, a single video, or a playlist.
 */
package com.pelsavio.drtube.youtube.background.model;

public enum ItemType {
    YOUTUBE_MEDIA_NONE,
    YOUTUBE_MEDIA_TYPE_VIDEO,
    YOUTUBE_MEDIA_TYPE_PLAYLIST
}
