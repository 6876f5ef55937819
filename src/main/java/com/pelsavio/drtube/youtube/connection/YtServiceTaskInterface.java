package com.pelsavio.drtube.youtube.connection;

/**
 * Marks the service tasks (YoutubeSearchTask, YtServiceTask); nothing calls through it.
 */
public interface YtServiceTaskInterface {
}
