package com.pelsavio.drtube.youtube.connection;

/**
 * Callbacks of YoutubeSearchTask and YtServiceTask. prepareRequest gets the request code on the
 * main thread, goBackground runs on the worker thread with no arguments, and completedRequest gets
 * [requestCode, payload] on the main thread.
 */
public interface YtServerResponseListener {

    void prepareRequest(Object... params);

    void goBackground(Object... params);

    void completedRequest(Object... params);
}
