/*
 * Event codes 10000 to 10003 naming how YouTube content is entered: default, search, music
 * category or playlist.
 */
package com.pelsavio.drtube.youtube;

public interface YoutubeEntryEvent {
    public final static int EVENT_YOUTUBE_DEFAULT   = 10000;
    public final static int EVENT_YOUTUBE_SEARCH    = 10001;
    public final static int EVENT_YOUTUBE_MUSIC_CATEGORY = 10002;
    public final static int EVENT_YOUTUBE_PLAYLIST = 10003;
}
