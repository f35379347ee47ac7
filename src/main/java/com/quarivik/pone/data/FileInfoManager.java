/*
 * Builds the normal and emergency video lists by merging recordings stored on the phone with the
 * camera's list. A getter sets video_type, then either delivers the phone list at once when
 * TaskFactory.hearStatus is offline, or commits Task_getAllVideoList. That task's listener tags
 * each camera entry Downloading, Pause or Servert, drops the other kind and names already on the
 * phone, then hands the merged list to the registered listener. Phone entries are files in
 * DOCUMENT_VIDEO that also have a database record. Register listeners before calling the getters;
 * the class also lists local pictures and sets lock state.
 */
package com.quarivik.pone.data;

import com.quarivik.lxbase.net.task.TaskBase;
import com.quarivik.lxbase.net.task.TaskRequestListener;
import com.quarivik.pone.base.Net.NetTaskManager;
import com.quarivik.pone.base.Net.TaskFactory;
import com.quarivik.pone.constant.Constant;
import com.quarivik.pone.videodownloader.VideoDownloadTaskManager;
import com.quarivik.tasks.HearStatus;
import com.quarivik.tasks.TaskPictureFileInfo;
import com.quarivik.tasks.TaskVideoFileInfo;
import com.quarivik.tasks.Task_getAllVideoList;
import com.quarivik.tasks.Task_setLockState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileInfoManager
{
    public List<TaskVideoFileInfo> E_VideoInfoList = new ArrayList<>();
    /**
     * Reused buffer: the listener receives this same list, which is cleared right after the
     * callback returns, so a listener must copy what it keeps.
     */
    public List<TaskVideoFileInfo> ALL_E_VideoInfoList = new ArrayList<>();

    /**
     * Same reuse as ALL_E_VideoInfoList: cleared after delivery.
     */
    public List<TaskVideoFileInfo> ALL_N_VideoInfoList = new ArrayList<>();
    public List<TaskVideoFileInfo> N_VideoInfoList = new ArrayList<>();
    /**
     * 0 until a getter runs, then the kind last asked for; a camera reply is delivered only if it
     * still matches this.
     */
    public int video_type = 0;
    public final int TYPE_EMERGENCY = 1;
    public final int TYPE_NORMAL = 2;
    File videofile;
    File file;
    File EvideoFile;

    private static FileInfoManager instance;
    private OnVideoListInitListener videoListInitListener;
    private OnEmergencyListInitListener emergencyListInitListener;
    public TaskRequestListener getNormalVideoFileInfoListener = new TaskRequestListener()
    {
        @Override
        public void onTaskRunFinished(TaskBase taskBase)
        {
            // Read from disk and database before the camera entries are tagged, so local entries
            // come first in the result.
            List<TaskVideoFileInfo> localVideoInfo = getLocalNVideoInfo();
            Task_getAllVideoList task = (Task_getAllVideoList) taskBase;
            List<TaskVideoFileInfo> taskVideoFileInfoList = task.videoInfos;
            //把普通录像和紧急录像区分开来
            List<TaskVideoFileInfo> removeList = new ArrayList<>();
            // Emergency entries are collected and removed after the loop, since removing inside a
            // for-each would throw ConcurrentModificationException; they are still tagged before
            // being dropped.
            for (TaskVideoFileInfo taskVideoFileInfo : taskVideoFileInfoList)
            {
                if (taskVideoFileInfo.name.contains(Constant.EMERGENCY_STR))
                {
                    removeList.add(taskVideoFileInfo);
                }
                videofile = new File(Constant.DOCUMENT_VIDEO + taskVideoFileInfo.name);
                // An active download wins; otherwise a phone file with 0 < length < size is
                // partial, for example 400 of 1000 bytes gives Pause. No file, an empty one, or
                // one at 1000 bytes gives Servert.
                if (VideoDownloadTaskManager.getInstance().getVideoDownloadTask(taskVideoFileInfo.name) != null)
                {
                    taskVideoFileInfo.videoItemType = VideoItemType.Downloading;
                } else
                {
                    if (videofile.exists() && videofile.length() < taskVideoFileInfo.size && videofile.length() > 0)
                    {
                        taskVideoFileInfo.videoItemType = VideoItemType.Pause;
                        taskVideoFileInfo.downloadNext = true;
                    } else
                    {
                        taskVideoFileInfo.videoItemType = VideoItemType.Servert;
                    }
                }
            }
            taskVideoFileInfoList.removeAll(removeList);
            // Drops entries left from an earlier reply before the new merge.
            if (ALL_N_VideoInfoList.size() > 0)
            {
                ALL_N_VideoInfoList.clear();
            }
            ALL_N_VideoInfoList.addAll(localVideoInfo);
            if (localVideoInfo.size() > 0)
            {
                // Removes camera entries named like a phone entry, so the phone copy, tagged
                // Local, is the one shown.
                for (int i = 0; i < localVideoInfo.size(); i++)
                {
                    for (int j = 0; j < taskVideoFileInfoList.size(); j++)
                    {
                        if (localVideoInfo.get(i).name.equals(taskVideoFileInfoList.get(j).name))
                        {
                            taskVideoFileInfoList.remove(j);//移除重复的只显示一个
                        }
                    }
                }
            }
            // Result order: phone entries in directory order, then remaining camera entries in
            // camera order.
            ALL_N_VideoInfoList.addAll(taskVideoFileInfoList);
            if (ALL_N_VideoInfoList != null)
            {
                // Not delivered when the user has since asked for emergency videos, when the merge
                // is empty, or when no listener is set.
                if (video_type == TYPE_NORMAL && ALL_N_VideoInfoList.size() > 0)
                {
                    if (videoListInitListener != null)
                    {
                        videoListInitListener.onVideoListInit(ALL_N_VideoInfoList);
                        ALL_N_VideoInfoList.clear();
                    }
                }
            }
        }

        @Override
        public void onTaskRunTimeout(TaskBase taskBase)
        {
            // Timeout and error go straight to videoListInitListener, which must be set by then.
            videoListInitListener.onVideoListInitTimeout();
        }

        @Override
        public void onTaskRunError(TaskBase taskBase)
        {
            videoListInitListener.onVideoListInitError();
        }
    };
    /**
     * Emergency counterpart of the listener above: keeps only names containing EMERGENCY_STR, and
     * a partial file gets Pause without downloadNext.
     */
    public TaskRequestListener getEVideoFileInfoListener = new TaskRequestListener()
    {
        @Override
        public void onTaskRunFinished(TaskBase taskBase)
        {
            List<TaskVideoFileInfo> localVideoInfo = getLocalEVideoInfo();//紧急录像
            Task_getAllVideoList task = (Task_getAllVideoList) taskBase;
            List<TaskVideoFileInfo> taskVideoFileInfoList = task.videoInfos;//服务器端的视频列表
            List<TaskVideoFileInfo> removeList = new ArrayList<>();
            for (TaskVideoFileInfo taskVideoFileInfo : taskVideoFileInfoList)
            {
                if (!taskVideoFileInfo.name.contains(Constant.EMERGENCY_STR))
                {
                    removeList.add(taskVideoFileInfo);
                }
                //文件的状态
                //1正在下载 2暂停 3服务器上
                if (VideoDownloadTaskManager.getInstance().getVideoDownloadTask(taskVideoFileInfo.name) != null)
                {//正在下载
                    taskVideoFileInfo.videoItemType = VideoItemType.Downloading;
                } else
                {//不是正在下载的
                    EvideoFile = new File(Constant.DOCUMENT_VIDEO + taskVideoFileInfo.name);//判断本地是否有这个文件
                    if (EvideoFile.exists() && EvideoFile.length() < taskVideoFileInfo.size && EvideoFile.length() > 0)
                    {
                        taskVideoFileInfo.videoItemType = VideoItemType.Pause;
                    } else
                    {
                        taskVideoFileInfo.videoItemType = VideoItemType.Servert;
                    }

                }
            }
            taskVideoFileInfoList.removeAll(removeList);
            if (ALL_E_VideoInfoList.size() > 0)
            {
                ALL_E_VideoInfoList.clear();
            }
            ALL_E_VideoInfoList.addAll(localVideoInfo);
            if (localVideoInfo.size() > 0)
            {
                for (int i = 0; i < localVideoInfo.size(); i++)
                {
                    for (int j = 0; j < taskVideoFileInfoList.size(); j++)
                    {
                        if (localVideoInfo.get(i).name.equals(taskVideoFileInfoList.get(j).name))
                        {
                            taskVideoFileInfoList.remove(j);//移除重复的只显示一个
                        }
                    }
                }
            }
            ALL_E_VideoInfoList.addAll(taskVideoFileInfoList);
            // Delivered only when the latest request was for emergency videos and the merge is not
            // empty; emergencyListInitListener must be set.
            if (ALL_E_VideoInfoList != null)
            {
                if (video_type == TYPE_EMERGENCY && ALL_E_VideoInfoList.size() > 0)
                {
                    emergencyListInitListener.onEmergencyListInit(ALL_E_VideoInfoList);
                    ALL_E_VideoInfoList.clear();
                }
            }
        }

        // Timeout and error send nothing, so an emergency caller gets no callback in these cases.
        @Override
        public void onTaskRunTimeout(TaskBase taskBase)
        {
        }

        @Override
        public void onTaskRunError(TaskBase taskBase)
        {
        }
    };

    /**
     * Results of lock-state changes are ignored.
     */
    TaskRequestListener setVideoLockStateListener = new TaskRequestListener()
    {
        @Override
        public void onTaskRunFinished(TaskBase taskBase)
        {

        }

        @Override
        public void onTaskRunTimeout(TaskBase taskBase)
        {

        }

        @Override
        public void onTaskRunError(TaskBase taskBase)
        {

        }
    };

    public static FileInfoManager getInstance()
    {
        if (null == instance)
        {
            instance = new FileInfoManager();
        }
        return instance;
    }

    /**
     * Offline, the phone list is delivered synchronously, even when empty; online, the reply
     * arrives later through getNormalVideoFileInfoListener.
     */
    public void getNormalVideoInfo()
    {
        video_type = TYPE_NORMAL;
        TaskFactory taskFactory = (TaskFactory) NetTaskManager.getInstance().taskFactory;//获取HearStatus
        if (taskFactory.hearStatus == HearStatus.Value_OffLine)
        {
            List<TaskVideoFileInfo> localVideo = getInstance().getLocalNVideoInfo();
            videoListInitListener.onVideoListInit(localVideo);
        } else
        {
            NetTaskManager.getInstance().commitTask(Task_getAllVideoList.class, getNormalVideoFileInfoListener);
        }
    }

    /**
     * Keeps database records whose name equals an ".mp4" file in DOCUMENT_VIDEO and lacks
     * EMERGENCY_STR, tagging each Local. Two records with the same name are both added.
     */
    public List<TaskVideoFileInfo> getLocalNVideoInfo()
    {
        List<TaskVideoFileInfo> localNVideoList = new ArrayList<>();
        List<TaskVideoFileInfo> sql_localList = TaskVideoFileInfo.listAll(TaskVideoFileInfo.class);
        List<String> phoneLocalVideoName = getLocalVideoName(Constant.DOCUMENT_VIDEO);
        for (int i = 0; i < phoneLocalVideoName.size(); i++)
        {
            for (int j = 0; j < sql_localList.size(); j++)
            {
                if (phoneLocalVideoName.get(i).equals(sql_localList.get(j).name) && (!sql_localList.get(j).name.contains(Constant.EMERGENCY_STR)))
                {
                    TaskVideoFileInfo sqlVideoInfo = sql_localList.get(j);
                    sqlVideoInfo.videoItemType = VideoItemType.Local;
                    localNVideoList.add(sqlVideoInfo);
                }
            }
        }
        return localNVideoList;
    }

    /**
     * Same match as getLocalNVideoInfo, but keeps only names containing EMERGENCY_STR.
     */
    public List<TaskVideoFileInfo> getLocalEVideoInfo()
    {
        List<TaskVideoFileInfo> localEVideoList = new ArrayList<>();
        List<TaskVideoFileInfo> sql_localList = TaskVideoFileInfo.listAll(TaskVideoFileInfo.class);
        List<String> phoneLocalVideoName = getLocalVideoName(Constant.DOCUMENT_VIDEO);
        TaskVideoFileInfo E_sqlVideoInfo;
        for (int i = 0; i < phoneLocalVideoName.size(); i++)
        {
            for (int j = 0; j < sql_localList.size(); j++)
            {
                if (phoneLocalVideoName.get(i).equals(sql_localList.get(j).name))//如果存在于sugar-orm数据库中
                {
                    if (sql_localList.get(j).name.contains(Constant.EMERGENCY_STR))
                    {
                        E_sqlVideoInfo = sql_localList.get(j);
                        E_sqlVideoInfo.videoItemType = VideoItemType.Local;
                        localEVideoList.add(E_sqlVideoInfo);
                    }
                }
            }

        }
        return localEVideoList;
    }

    /**
     * Offline, the phone list goes to emergencyListInitListener synchronously; online, the reply
     * comes through getEVideoFileInfoListener.
     */
    public void getEVideoInfoList()
    {
        video_type = TYPE_EMERGENCY;
        TaskFactory taskFactory = (TaskFactory) NetTaskManager.getInstance().taskFactory;//获取HearStatus
        if (taskFactory.hearStatus == HearStatus.Value_OffLine)
        {
            List<TaskVideoFileInfo> localVideo = FileInfoManager.getInstance().getLocalEVideoInfo();
            emergencyListInitListener.onEmergencyListInit(localVideo);
        } else
        {
            NetTaskManager.getInstance().commitTask(Task_getAllVideoList.class, getEVideoFileInfoListener);
        }
    }


    public void setOnVideoListInitListener(OnVideoListInitListener onVideoListInitListener)
    {
        this.videoListInitListener = onVideoListInitListener;
    }

    public void setOnEmergencyListInitListener(OnEmergencyListInitListener onEmergencyListInitListener)
    {
        this.emergencyListInitListener = onEmergencyListInitListener;
    }

    /**
     * Creates the folder if it is missing. Keeps plain files whose trimmed, lower-cased name ends
     * in ".mp4", so "A.MP4" counts. A null listing gives an empty list.
     */
    public List<String> getLocalVideoName(String fileAbsolutePath)
    {
        List<String> list_file = new ArrayList<String>();
        File file = new File(fileAbsolutePath);
        if (!file.exists())
        {
            file.mkdirs();
        }
        File[] sublist_file = file.listFiles();
        if (sublist_file != null)
        {
            for (int iFileLength = 0; iFileLength < sublist_file.length; iFileLength++)
            {
                if (!sublist_file[iFileLength].isDirectory())//判断是否为文件夹
                {
                    String filename = sublist_file[iFileLength].getName();//获取文件名
                    if (filename.trim().toLowerCase().endsWith(".mp4"))//判断是否为.mp4结尾
                    {
                        list_file.add(filename);
                    }
                }
            }
        }
        return list_file;
    }

    /**
     * Scans DOCUMENT_SAVE_PICTURE for ".jpeg" files (not ".jpg"), keeps those with a database
     * picture record and no EMERGENCY_STR, and tags them Local.
     */
    public List<TaskPictureFileInfo> getLocalPicList()
    {
        List<String> list_file = new ArrayList<String>();
        File file = new File(Constant.DOCUMENT_SAVE_PICTURE);
        if (!file.exists())
        {
            file.mkdirs();
        }
        File[] sublist_file = file.listFiles();
        if (sublist_file != null)
        {
            for (int iFileLength = 0; iFileLength < sublist_file.length; iFileLength++)
            {
                if (!sublist_file[iFileLength].isDirectory())//判断是否为文件夹
                {
                    String filename = sublist_file[iFileLength].getName();//获取文件名
                    if (filename.trim().toLowerCase().endsWith(".jpeg"))//判断是否为.jpeg结尾
                    {
                        list_file.add(filename);
                    }
                }
            }
        }
        List<TaskPictureFileInfo> localPicList = new ArrayList<>();
        List<TaskPictureFileInfo> sql_localPicList = TaskPictureFileInfo.listAll(TaskPictureFileInfo.class);
        for (int i = 0; i < list_file.size(); i++)
        {
            for (int j = 0; j < sql_localPicList.size(); j++)
            {
                if (list_file.get(i).equals(sql_localPicList.get(j).name) && (!sql_localPicList.get(j).name.contains(Constant.EMERGENCY_STR)))
                {
                    TaskPictureFileInfo sqlVideoInfo = sql_localPicList.get(j);
                    sqlVideoInfo.videoItemType = VideoItemType.Local;
                    localPicList.add(sqlVideoInfo);
                }
            }
        }
        return localPicList;
    }

    /**
     * Same ".jpeg" scan on the given folder, but returns bare entries carrying only the name, with
     * no database lookup.
     */
    public List<TaskPictureFileInfo> getLocalImageName(String fileAbsolutePath)
    {
        List<String> list_file = new ArrayList<String>();
        File file = new File(fileAbsolutePath);
        if (!file.exists())
        {
            file.mkdirs();
        }
        File[] sublist_file = file.listFiles();
        if (sublist_file != null)
        {
            for (int iFileLength = 0; iFileLength < sublist_file.length; iFileLength++)
            {
                if (!sublist_file[iFileLength].isDirectory())//判断是否为文件夹
                {
                    String filename = sublist_file[iFileLength].getName();//获取文件名
                    if (filename.trim().toLowerCase().endsWith(".jpeg"))//判断是否为.jpeg结尾
                    {
                        list_file.add(filename);
                    }
                }
            }
        }
        List<TaskPictureFileInfo> localImageInfo = new ArrayList<>();
        for (int i = 0; i < list_file.size(); i++)
        {
            TaskPictureFileInfo taskFileInfo = new TaskPictureFileInfo();
            taskFileInfo.name = list_file.get(i);
            localImageInfo.add(taskFileInfo);
        }
        return localImageInfo;
    }

    /**
     * islock and name go to the task factory in that order as creation parameters.
     */
    public void setVideoLockState(boolean islock, String name)
    {
        NetTaskManager.getInstance().commitTask(Task_setLockState.class, setVideoLockStateListener, islock, name);
    }

    public interface OnVideoListInitListener
    {
        public void onVideoListInit(List<TaskVideoFileInfo> videoInfoList);

        public void onVideoListInitTimeout();

        public void onVideoListInitError();
    }

    public interface OnEmergencyListInitListener
    {
        public void onEmergencyListInit(List<TaskVideoFileInfo> videoInfoList);
    }
}
