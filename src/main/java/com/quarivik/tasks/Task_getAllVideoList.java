/*
 * Fetches the full video list into videoInfos, which is rebuilt as a new list on every reply. For
 * each entry it first asks VideoDownloadTaskManager for a download task by name. If one exists,
 * that task's TaskVideoFileInfo object goes into the list as is, so download state stays shared
 * with the task. Otherwise a new record is parsed from the entry's strings.
 */
package com.quarivik.tasks;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.quarivik.pone.videodownloader.VideoDownloadTask;
import com.quarivik.pone.videodownloader.VideoDownloadTaskManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class Task_getAllVideoList extends TaskBase {
    public ArrayList<TaskVideoFileInfo> videoInfos;
    public Task_getAllVideoList(){

    }

    @Override
    public String getUri() {
        return TaskUriDefine.URI_ALLVIDEO_LIST;
    }
    @Override
    public void handleTaskResult(Map<String, Object> result){

        videoInfos = new ArrayList<>();
        // A null result, or a "value" of "", leaves videoInfos empty and returns without the base
        // handler.
        if(result == null){
            return;
        }
        if(result.get("value").equals("")){
            return;
        }
        Log.e("TaskgetAllVideoInfo",result.get("value")+"");
        // Beyond here "value" must be a fastjson JSONArray whose entries map string keys to string
        // values.
        if (result != null && !result.get("value").equals("")){

            JSONArray videoInfoList =  (JSONArray)result.get("value");


            if (videoInfoList != null) {

                for (int i = 0; i < videoInfoList.size(); i++) {
                    Map<String,String> videoMap = (Map<String,String>)videoInfoList.get(i);
                    // Reuse the info of a video that already has a download task
                    VideoDownloadTask downloadTask = VideoDownloadTaskManager.getInstance().getVideoDownloadTask(videoMap.get("name"));
                    TaskVideoFileInfo taskVideoFileInfo;
                    if (downloadTask != null) {
                        // A reused record is not refreshed from this entry, so fields such as
                        // protectattr stay as the download task holds them.
                        taskVideoFileInfo = downloadTask.taskVideoFileInfo;
                    } else {
                        taskVideoFileInfo = new TaskVideoFileInfo();
                        taskVideoFileInfo.name = videoMap.get("name");
                        taskVideoFileInfo.type = TaskFileType.video;
                        if (videoMap.get("protectattr").equals("protect")){
                            taskVideoFileInfo.protectattr = TaskFileStatus.protect;
                        }else{
                            taskVideoFileInfo.protectattr = TaskFileStatus.normal;
                        }
                        // size and createtime must be decimal strings; Date(long) reads createtime
                        // as epoch milliseconds.
                        taskVideoFileInfo.size = Integer.parseInt(videoMap.get("size"));
                        long long_time = Long.parseLong(videoMap.get("createtime"));
                        taskVideoFileInfo.createtime = new Date(long_time);
                        taskVideoFileInfo.thumbnum = videoMap.get("thumbnum");
                        taskVideoFileInfo.duration = videoMap.get("duration");
                    }
                    videoInfos.add(taskVideoFileInfo);
                }
            }
        }
        super.handleTaskResult(result);
    }

}
