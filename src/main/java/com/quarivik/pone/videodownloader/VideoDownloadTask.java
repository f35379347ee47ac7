/*
 * Downloads one video over HTTP into the local video folder, resuming from the bytes already on
 * disk with a Range request. run() executes on a pool thread: download() opens the connection and
 * reports the start, then saveFile() appends the body to the file and throttles progress updates
 * to once a second. Results travel as Handler messages to the thread that built the task. There
 * the video's state is set, the manager's listener for that name is refreshed, and on success the
 * task is dropped from the manager and the record saved. close() only raises a flag that the read
 * loop checks before it cuts the connection.
 */
package com.quarivik.pone.videodownloader;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quarivik.pone.constant.Constant;
import com.quarivik.pone.data.VideoItemType;
import com.quarivik.tasks.TaskVideoFileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoDownloadTask implements Runnable, OnVideoDownloadListener {
    private static final String TAG = "VideoDownloadTask";
    /**
     * Shared with the manager, which reads it to rebuild tasks on restart; its videoItemType and
     * downloadSize are written from both the download thread and the handler thread.
     */
    public TaskVideoFileInfo taskVideoFileInfo;
    /**
     * Checked only once, when run() starts; setting it later does not stop a download already
     * under way.
     */
    private boolean isCancel = false;
    private String url;
    private String savePath;
    /**
     * Total expected length: the bytes already on disk plus the response's content length, set in
     * download().
     */
    private long fileSize;

    /**
     * Codes carried as Message.what from the download thread to the handler below.
     */
    private static final int DOWNLOAD_SUCCESS = 0;
    private static final int DOWNLOAD_ERROR = 1;
    private static final int REFRESH_PROGRESS = 2;

    public VideoDownloadTask(TaskVideoFileInfo taskVideoFileInfo) {
        this.taskVideoFileInfo = taskVideoFileInfo;
        // The remote URL and the local path both end in the video name, so the name also serves as
        // the task's id (getFileId) and as the key for its progress listener.
        url = Constant.DOWNLOAD_URL + taskVideoFileInfo.name;
        savePath = Constant.DOCUMENT_VIDEO + taskVideoFileInfo.name;
    }

    public void setIsCancel(boolean state) {
        isCancel = state;
    }

    public boolean getIsCancel() {
        return isCancel;
    }

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread constructing
     * the task; that thread must have one, or construction throws. Every case below runs on that
     * thread, not on the download thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DOWNLOAD_SUCCESS:
                onDownloadSucceed(url, savePath, taskVideoFileInfo);
                // Removing the task frees its name in the manager, so the same video can be queued
                // again; the error case below leaves the task registered.
                VideoDownloadTaskManager.getInstance().removeTask(VideoDownloadTask.this);
                taskVideoFileInfo.videoItemType = VideoItemType.Local;
                TaskVideoFileInfo.save(taskVideoFileInfo); // 保存到数据库

                Log.e(TAG, "refreshProgress()  ready  " + fileSize + "       ");
                refreshProgress();
                break;
            case DOWNLOAD_ERROR:
                onDownloadError(url, taskVideoFileInfo);
                refreshProgress();
                break;
            case REFRESH_PROGRESS:
                refreshProgress();
                break;
            }
        }

        // Looks up the listener by video name; nothing happens if none is registered.
        private void refreshProgress() {
            VideoDownloadTaskManager.getInstance().refreshProgress(taskVideoFileInfo.name);
        }
    };

    @Override
    public void onDownloadStart(String url, TaskVideoFileInfo videoFileInfo) {
        videoFileInfo.videoItemType = VideoItemType.Downloading;
        Log.e(TAG, "DownloadStart" + url + videoFileInfo.name.toString());
    }

    @Override
    public void onDownloadSucceed(String url, String savePath, TaskVideoFileInfo videoFileInfo) {
        videoFileInfo.videoItemType = VideoItemType.Local;
    }

    @Override
    public void onDownloadError(String url, TaskVideoFileInfo videoFileInfo) {
        // A partial file marks the video paused so it can resume later; with no bytes written it
        // becomes Servert. Example: downloadSize 4096 gives Pause, 0 gives Servert, and a negative
        // value changes nothing.
        if (videoFileInfo.downloadSize > 0) {
            videoFileInfo.videoItemType = VideoItemType.Pause;
        } else if (videoFileInfo.downloadSize == 0) {
            videoFileInfo.videoItemType = VideoItemType.Servert;
        }
    }

    @Override
    public void onDownloadProgress(long fileSize, long bytesWrited, TaskVideoFileInfo videoFileInfo) {
        videoFileInfo.downloadSize = bytesWrited;
    }

    @Override
    public void run() {
        // A task cancelled before the pool starts it does nothing and sends no message.
        if (!isCancel) {
            // download() returns false when the path leaves the video folder or the request setup
            // throws.
            if (!download(url, savePath)) {
                handler.sendEmptyMessage(DOWNLOAD_ERROR);
            }
        }
    }

    public String getFileId() {
        return taskVideoFileInfo.name;
    }

    private volatile HttpURLConnection conn = null;
    private boolean needToDisconnect;

    /**
     * Only flags the task; the read loop in saveFile disconnects once its next buffer has been
     * written. Until download() has stored a connection this does nothing, so a task not yet
     * started still runs.
     */
    public final void close() {
        if (conn != null) {
            needToDisconnect = true;
        }
    }

    private boolean download(String url, String save_path) {
        boolean result = false;
        // This local shadows the field; it is copied to this.conn so close() can tell a connection
        // exists.
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        File file = null;

        try {
            file = new File(save_path);
            // Rejects names that resolve outside the video folder, for example one containing
            // "../".
            if (!isInsideFolder(Constant.DOCUMENT_VIDEO, file)) {
                Log.e(TAG, "invalid save path    " + save_path);
                return false;
            }
            URL urls = new URL(url);
            conn = (HttpURLConnection) urls.openConnection();
            this.conn = conn;
            Log.e(TAG, "start    " + file.length() + "       ");
            // An existing file is resumed: the Range header asks only for the bytes after its
            // current length. It has to be set before getContentLength(), which opens the
            // connection.
            if (file.exists()) {
                conn.addRequestProperty("Range", "bytes=" + file.length() + "-");
            }

            Log.e(TAG, "start    " + file.length() + "       ");
            conn.setDoInput(true);
            // Example: 4,000 bytes on disk and a response reporting 6,000 give a fileSize of
            // 10,000. If the server sends no length, getContentLength() returns -1 and fileSize
            // ends up one less than the bytes on disk.
            fileSize = conn.getContentLength() + file.length();
            // 通知开始
            onDownloadStart(url, taskVideoFileInfo);
            // 通知进度
            onDownloadProgress(fileSize, file.length(), taskVideoFileInfo);
            // 通知更新界面
            handler.sendEmptyMessage(REFRESH_PROGRESS);

            inputStream = conn.getInputStream();
            // saveFile reports its own errors through the handler
            saveFile(inputStream, save_path, fileSize, false);
            Log.e(TAG, "save    " + fileSize + "       ");
            result = true;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getSimpleName(), e.toString());
            result = false;
        } finally {

            // Only the stream is closed here; the connection is disconnected only through the
            // close() flag.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Compares canonical paths so that ".." and symbolic links are resolved first. The trailing
     * separator stops a sibling such as /data/videos2/a from matching the base /data/videos.
     */
    private static boolean isInsideFolder(String basePath, File file) throws IOException {
        String base = new File(basePath).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * 保存文件
     */
    private boolean saveFile(InputStream inputStream, String save_path, long fileSize, boolean open) {
        boolean result = false;

        if (inputStream == null) {
            return false;
        }

        // The parent folder is cut at the last "/", so a path without one is refused.
        if (!save_path.contains("/")) {
            return false;
        }

        String folderPath = save_path.substring(0, save_path.lastIndexOf("/"));
        File folderFile = new File(folderPath);
        // Creates any missing parent folders; the result is not checked, and a failure shows up as
        // an exception when the stream opens.
        folderFile.mkdirs();
        File file = new File(save_path);

        // exists() is evaluated before the stream is built, so an existing file is appended to and
        // a missing one is created empty.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file, file.exists())) {
            if (file.exists()) {

            }

            byte[] buffer = new byte[10240];
            int readCount = 0;
            // Opening the stream has already created the file, so the count starts from its length
            // on disk: the resume offset, or 0 for a new file.
            long writeCount = file.exists() ? file.length() : 0;

            long lastNotifyTime = System.currentTimeMillis();

            while ((readCount = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, readCount);
                fileOutputStream.flush();
                writeCount += readCount;

                long now = System.currentTimeMillis();

                // Progress goes out at most once per 1000 ms rather than once per 10,240-byte
                // buffer; bytes read after the last update are covered by the success message.
                if (now - lastNotifyTime >= 1000) {
                    lastNotifyTime = now;
                    taskVideoFileInfo.downloadSize = writeCount;
                    onDownloadProgress(fileSize, writeCount, taskVideoFileInfo);
                    // 通知更新界面
                    handler.sendEmptyMessage(REFRESH_PROGRESS);
                    Log.e("DownloadTask-debug", taskVideoFileInfo.name);
                }
                // Checked once per buffer, so a close() takes effect only after the read in
                // progress returns.
                if (needToDisconnect) {
                    conn.disconnect();
                }
            }

            result = true;
            // Sent only after the stream has been read to its end and written out; the handler
            // then marks the video local and saves it.
            handler.sendEmptyMessage(DOWNLOAD_SUCCESS);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "2:" + e.toString());
            e.printStackTrace();
            // The error handler sees the downloadSize from the last throttled update, so a failure
            // after any reported progress yields Pause.
            handler.sendEmptyMessage(DOWNLOAD_ERROR);
            result = false;
        }

        return result;
    }
}
