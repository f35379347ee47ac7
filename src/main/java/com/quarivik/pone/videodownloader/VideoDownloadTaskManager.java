/*
 * Singleton that runs video downloads on a fixed pool of three threads and tracks them by video
 * name. addDownloadTask registers the name in taskIdSet to reject duplicates, hands the task to
 * the pool and appends it to downloadTasks; removeTask undoes both when a task succeeds.
 * stopAllDownload closes the listed tasks on a background thread and keeps them, so
 * restartAllDownload can rebuild fresh tasks from their info. Two maps hold a one-to-one binding
 * between names and progress listeners, so each task's refresh reaches only the listener for its
 * name. Queue changes lock downloadTasks, and isTaskRepeat locks taskIdSet inside it.
 */
package com.quarivik.pone.videodownloader;

import android.util.Log;

import com.quarivik.pone.data.VideoItemType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoDownloadTaskManager {
    public final String TAG = "VideoDownLoaderManager";

    /**
     * Tasks stopped by stopAllDownload, kept until restartAllDownload rebuilds them and clears the
     * list.
     */
    private List<VideoDownloadTask> restartDownloadTask = new ArrayList<VideoDownloadTask>();// 用来存取等待列表
    private ExecutorService pool;// 线程池
    /**
     * At most three downloads run at once; further tasks wait in the executor's queue until a
     * thread frees up.
     */
    private final int POOL_SIZE = 3;// 线程池大小
    private final int SLEEP_TIME = 1 * 1000; // 暂停时间

    /**
     * Name-to-listener and listener-to-name maps; addOnProgressRefreshListener keeps them mirror
     * images, so a listener has at most one name and a name at most one listener.
     */
    private Map<String, OnProgressRefreshListener> onProgressRefreshListenerHashMap = new HashMap<String, OnProgressRefreshListener>();
    private Map<OnProgressRefreshListener, String> onProgressKeyHashMap = new HashMap<OnProgressRefreshListener, String>();

    public void addOnProgressRefreshListener(String name, OnProgressRefreshListener onProgressRefreshListener) {
        // Drops this listener's old name. Example: L1 is bound to "a", then add("a", L2): L2 has
        // no old name, so nothing is removed here; put replaces L1 and returns it, the next line
        // drops L1's reverse entry, and L2 -> "a" is recorded, leaving L1 unbound.
        onProgressRefreshListenerHashMap.remove(onProgressKeyHashMap.get(onProgressRefreshListener));
        onProgressKeyHashMap.remove(onProgressRefreshListenerHashMap.put(name, onProgressRefreshListener));
        onProgressKeyHashMap.put(onProgressRefreshListener, name);
    }

    /**
     * Unbinds every listener; later refreshes reach no one until listeners are added again.
     */
    public void removeAllProgressHashMap() {
        onProgressRefreshListenerHashMap.clear();
        onProgressKeyHashMap.clear();
    }

    public void swapProgressListener(OnProgressRefreshListener onProgressRefreshListener, String newName) {
        String oldName = onProgressKeyHashMap.get(onProgressRefreshListener);
        // Only a listener that is already bound can be moved; an unknown listener, or a move to
        // the same name, is ignored.
        if (oldName == null || oldName.equals(newName)) {
            return;
        }
        addOnProgressRefreshListener(newName, onProgressRefreshListener);
    }

    /**
     * Called on a task's handler thread with the video name; a name with no listener is skipped.
     */
    public void refreshProgress(String name) {
        OnProgressRefreshListener onProgressRefreshListener = onProgressRefreshListenerHashMap.get(name);
        Log.e("VideoDownloadTask", "refreshProgress()  ready2  ");

        if (onProgressRefreshListener != null) {
            Log.e("VideoDownloadTask", "refreshProgress()  ready3  ");
            onProgressRefreshListener.refreshProgress();
        }
    }

    // -----------------------单例模式---------------------------
    private static VideoDownloadTaskManager downloadTaskMananger = null;

    /**
     * synchronized makes the lazy creation happen once, even if several threads ask at the same
     * time.
     */
    public static synchronized VideoDownloadTaskManager getInstance() {
        if (downloadTaskMananger == null) {
            downloadTaskMananger = new VideoDownloadTaskManager();
        }
        return downloadTaskMananger;
    }

    // -----------------------单例模式---------------------------

    private boolean isRestartDownload = false;
    private LinkedList<VideoDownloadTask> downloadTasks = new LinkedList<>();
    private Set<String> taskIdSet = new HashSet<String>();
    /**
     * Names of tasks stopped by stopAllDownload, queried by IsWillrestartTasksInfo until
     * removeTask or removwRestartTasks removes them.
     */
    private Set<String> restartTaskIdSet = new HashSet<String>();

    private VideoDownloadTaskManager() {
        pool = Executors.newFixedThreadPool(POOL_SIZE);
    }

    public void addDownloadTask(VideoDownloadTask downloadTask) {

        synchronized (downloadTasks) {
            Log.e("VideoDownload", "addDownloadTask");
            // 判断任务是否有效
            if (downloadTask == null || downloadTask.getIsCancel()) {
                // A null or cancelled task is dropped without registering its name.
                return;
            }

            // 判断任务是否重复
            if (isTaskRepeat(downloadTask.getFileId())) {
                // When isTaskRepeat returns false it has already recorded the name, so the check
                // and the registration happen in one call.
                return;
            }

            Log.e("VideoDownload", "添加任务");

            // 加入线程池
            if (pool != null) {
                Log.e("VideoDownload", "将下载任务丢入线程池");
                // execute returns at once; the download runs later on one of the pool's threads.
                pool.execute(downloadTask);
            }

            // 将任务添加到任务队列
            Log.e("VideoDownload", "将下载任务加入队列");
            downloadTasks.addLast(downloadTask);
        }
    }

    public void restartAllDownload() {
        synchronized (downloadTasks) {
            if (restartDownloadTask != null) {
                for (VideoDownloadTask videoDownloadTask : restartDownloadTask) {
                    // Marks the shared info as downloading before the rebuilt task starts.
                    videoDownloadTask.taskVideoFileInfo.videoItemType = VideoItemType.Downloading;
                    // A new task is built instead of reusing the stopped one, so its cancel and
                    // disconnect flags start fresh and its handler binds to this caller's thread;
                    // the nested addDownloadTask re-enters the lock already held.
                    addDownloadTask(new VideoDownloadTask(videoDownloadTask.taskVideoFileInfo));
                }
            }
            restartDownloadTask.clear();
        }
    }

    public void stopAllDownload() {
        // Set at once, while the closing below happens later on its own thread.
        isRestartDownload = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Holding the queue lock keeps addDownloadTask and removeTask out while tasks move
                // to the restart list.
                synchronized (downloadTasks) {
                    if (downloadTasks.size() > 0) {
                        for (int i = 0; i < downloadTasks.size(); i++) {
                            // close() only flags the task; its download stops after the next
                            // buffer on its pool thread.
                            downloadTasks.get(i).close();
                            restartTaskIdSet.add(downloadTasks.get(i).getFileId());
                            restartDownloadTask.add(downloadTasks.get(i));
                        }
                        downloadTasks.clear();
                        // Clearing taskIdSet lets the same names be queued again right away.
                        taskIdSet.clear();
                    }
                }
            }
        }).start();
    }

    /**
     * Same stop as stopAllDownload, but it saves no tasks for restart and leaves isRestartDownload
     * unchanged.
     */
    public void IsRefreshStopAllDownload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (downloadTasks) {
                    if (downloadTasks.size() > 0) {
                        for (int i = 0; i < downloadTasks.size(); i++) {
                            downloadTasks.get(i).close();
                        }
                        downloadTasks.clear();
                        taskIdSet.clear();
                    }
                }
            }
        }).start();
    }

    /**
     * True only for names saved by stopAllDownload and not yet removed.
     */
    public boolean IsWillrestartTasksInfo(String file) {
        if (restartTaskIdSet.size() > 0 && restartTaskIdSet.contains(file)) {
            return true;
        }
        return false;
    }

    public void removwRestartTasks(String file) {
        restartTaskIdSet.remove(file);
    }

    public boolean getDownloadState() {
        // Reads the queue size without taking the lock.
        return downloadTasks.size() > 0;
    }

    /**
     * Not a pure query: an unseen name is added, so calling it twice with "x" returns false and
     * then true.
     */
    public boolean isTaskRepeat(String videoName) {
        boolean state = false;

        // 判断是否该任务
        synchronized (taskIdSet) {
            if (taskIdSet.contains(videoName)) {
                state = true;
            } else {
                Log.e(TAG, "增加下载任务：" + videoName);
                taskIdSet.add(videoName);
                state = false;
            }
        }
        return state;
    }

    /**
     * Frees a name without removing its task from downloadTasks.
     */
    public void removeDownloadtaskIdSet(String name) {
        if (taskIdSet != null) {
            taskIdSet.remove(name);
        }
    }

    /**
     * Called from a task's handler after a successful download; freeing the name lets that video
     * be added again.
     */
    public void removeTask(VideoDownloadTask downloadTask) {
        if (downloadTask == null) {
            return;
        }

        synchronized (downloadTasks) {
            downloadTasks.remove(downloadTask);
            taskIdSet.remove(downloadTask.getFileId());
            restartTaskIdSet.remove(downloadTask.getFileId());
        }

        Log.e(TAG, "删除下载任务：" + downloadTask.getFileId());
    }

    /**
     * Takes the oldest listed task, or returns null when the list is empty; its name stays in
     * taskIdSet.
     */
    public VideoDownloadTask getDownloadTask() {

        synchronized (downloadTasks) {
            VideoDownloadTask videoDownloadTask = null;
            if (downloadTasks.size() > 0) {
                Log.e(TAG, "取出任务");
                videoDownloadTask = downloadTasks.removeFirst();
            }
            return videoDownloadTask;
        }
    }

    /**
     * Counts tasks in downloadTasks; getDownloadTaskSize counts registered names instead, which
     * can differ after getDownloadTask or removeDownloadtaskIdSet.
     */
    public int getDownloadaskIdSet() {
        return downloadTasks.size();
    }

    public int getDownloadTaskSize() {
        return taskIdSet.size();
    }

    /**
     * Linear search by name under the queue lock; returns null when no listed task matches.
     */
    public VideoDownloadTask getVideoDownloadTask(String videoFileName) {
        synchronized (downloadTasks) {
            Iterator<VideoDownloadTask> iterator = downloadTasks.iterator();
            while (iterator.hasNext()) {
                VideoDownloadTask videoDownloadTask = iterator.next();
                if (videoDownloadTask.getFileId().equals(videoFileName)) {
                    return videoDownloadTask;
                }
            }
            return null;
        }
    }

    public boolean getIsRestartDownload() {
        return isRestartDownload;
    }

    public void setIsRestartDownload(boolean state) {
        isRestartDownload = state;
    }

    /**
     * True while any name stays registered, even if downloadTasks is empty.
     */
    public boolean isDownloading() {
        return taskIdSet.size() > 0;
    }

    /**
     * Clears names only; listed and running tasks are untouched.
     */
    public void setIsDownloadingfalse() {
        taskIdSet.clear();
    }

    /**
     * Returns the live set, not a copy, so changes made through it affect duplicate checks.
     */
    public Set<String> getIsDownloadingTask() { return taskIdSet; }

}
