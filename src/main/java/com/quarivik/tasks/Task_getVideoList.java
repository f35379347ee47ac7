/*
 * Fetches one page of video entries, count items starting at startVideoID, and turns each JSON
 * object in the result's "value" array into a TaskVideoFileInfo kept in videoInfos. The
 * constructor fixes both paging values, getUri places them in the path, and handleTaskResult fills
 * the list before handing off to the base handler.
 */
package com.quarivik.tasks;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class Task_getVideoList extends TaskBase {
    /**
     * The defaults "0" and 10 apply only until the constructor overwrites them, which it always
     * does.
     */
    private String startVideoID = "0";
    private int count = 10;

    public ArrayList<TaskVideoFileInfo> videoInfos;

    public Task_getVideoList(String startVideoID, int count){
        this.startVideoID = startVideoID;
        this.count = count;
    }

    @Override
    public String getUri() {
        // For example, count 10 and startVideoID "0" give "files/videos/10/new/0".
        return "files" + "/" + "videos" + "/" + count + "/" + "new" + "/" + startVideoID;
    }

    @Override
    public void handleTaskResult(Map<String, Object> result) {
        // The list is rebuilt on every result, so entries never carry over between calls, and it
        // stays empty when the result (an empty page, 406) or "value" is null.
        videoInfos = new ArrayList<>();
        JSONArray values = result != null ? (JSONArray) result.get("value") : null;
        if(values!=null) {
            for (int i = 0; i < values.size(); i++) {
                Map<String, String> value = (Map<String, String>) values.get(i);
                TaskVideoFileInfo videoInfo = new TaskVideoFileInfo();
                videoInfo.name = value.get("name");
                videoInfo.type = TaskFileType.video;
                // Any protectattr other than "protect" counts as normal.
                if (value.get("protectattr").equals("protect")) {
                    videoInfo.protectattr = TaskFileStatus.protect;
                }else {
                    videoInfo.protectattr = TaskFileStatus.normal;
                }
                // size and createtime arrive as decimal strings; createtime becomes a Date through
                // Date(long), which takes milliseconds since the epoch.
                videoInfo.size = Integer.parseInt(value.get("size"));
                long times = Long.parseLong(value.get("createtime"));
                videoInfo.createtime = new Date(times);//时间戳转为DateTime
                videoInfo.thumbnum = value.get("thumbnum");
                videoInfo.duration = value.get("duration");
                videoInfos.add(videoInfo);
            }
        }


        super.handleTaskResult(result);
    }
}
