/*
 * Lifecycle callbacks for one video download (start, byte progress, success with its save path,
 * and failure), each carrying the video's info record.
 */
package com.quarivik.pone.videodownloader;

import com.quarivik.tasks.TaskVideoFileInfo;

public interface OnVideoDownloadListener {

	public void onDownloadStart(String url, TaskVideoFileInfo videoFileInfo);

	public void onDownloadProgress(long fileSize, long bytesWrited, TaskVideoFileInfo videoFileInfo);

	public void onDownloadSucceed(String url, String savePath, TaskVideoFileInfo videoFileInfo);

	public void onDownloadError(String url, TaskVideoFileInfo videoFileInfo);
}
