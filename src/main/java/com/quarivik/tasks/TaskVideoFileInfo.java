/*
 * Video entry that adds thumbnail, duration, display and download-progress fields to the base file
 * record. A download task holds one of these, and Task_getAllVideoList reuses that same object, so
 * progress fields survive a list refresh.
 */
package com.quarivik.tasks;

import com.orm.dsl.Ignore;
import com.quarivik.pone.data.VideoItemType;

import java.util.Date;

public class TaskVideoFileInfo extends TaskFileInfo<TaskVideoFileInfo>{
    public String thumbnum ;
    public String duration ;
    public int time_Type;
    public boolean isShowTime;
    public int saveType; //文件夹的标志
    public boolean isDownload;
    public long downloadSize;
    public String speedLabel;
    public boolean downloadNext = false;
    public String timeTitle;
    /**
     * Ignore keeps videoItemType out of the Sugar table, so it is held in memory only.
     */
    @Ignore
    public VideoItemType videoItemType;

    public TaskVideoFileInfo(){}

    public TaskVideoFileInfo(Date createtime, String name, String number, TaskFileType type,
                             int size, TaskFileStatus protectattr, String thumbnum, String duration,
                             int time_Type, boolean isShowTime, int saveType, boolean isDownload,
                             long downloadSize, String speedLabel) {
        // This constructor leaves downloadNext false and timeTitle and videoItemType unset.
        super(createtime, name, number, type, size, protectattr);
        this.thumbnum = thumbnum;
        this.duration = duration;
        this.time_Type = time_Type;
        this.isShowTime = isShowTime;
        this.saveType = saveType;
        this.isDownload = isDownload;
        this.downloadSize = downloadSize;
        this.speedLabel = speedLabel;
    }

}
