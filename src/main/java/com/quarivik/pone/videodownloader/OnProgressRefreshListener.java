/*
 * Callback the download manager calls, by video name, to redraw download progress.
 */
package com.quarivik.pone.videodownloader;

public interface OnProgressRefreshListener {
    void refreshProgress();
}
