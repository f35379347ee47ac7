/*
 * Fetches the full image list and turns each JSON entry into a TaskPictureFileInfo in imageInfos.
 * The list is replaced with a new one on every reply, so callers never see entries from an earlier
 * fetch.
 */
package com.quarivik.tasks;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Task_getAllImageList extends TaskBase {
    public List<TaskPictureFileInfo> imageInfos;
    public Task_getAllImageList(){

    }

    @Override
    public String getUri() {
        return TaskUriDefine.URI_IMAGE_ALL_LIST;
    }
    @Override
    public void handleTaskResult(Map<String, Object> result){

        imageInfos = new ArrayList<>();
        // A null result, or a "value" of "", returns with imageInfos empty and skips the base
        // handler.
        if (result != null){
            Object value = result.get("value");
            if (result.get("value").equals("")){
                return;
            }
            // Past that point "value" must be a fastjson JSONArray of string maps, and each entry
            // needs size and createtime as decimal strings.
            JSONArray jsonArray = (JSONArray)value;
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    Map<String,String> imageMap = (Map<String,String>)jsonArray.get(i);
                    TaskPictureFileInfo taskImageFileInfo = new TaskPictureFileInfo();
                    taskImageFileInfo.name = imageMap.get("name");
                    taskImageFileInfo.number = imageMap.get("number");
                    taskImageFileInfo.type = TaskFileType.image;
                    taskImageFileInfo.size = Integer.parseInt(imageMap.get("size"));
                    // Only the exact string "protect" marks an image protected; any other value
                    // becomes normal.
                    if (imageMap.get("protectattr").equals("protect")){
                        taskImageFileInfo.protectattr = TaskFileStatus.protect;
                    }else{
                        taskImageFileInfo.protectattr = TaskFileStatus.normal;
                    }

                    // createtime goes to Date(long), which reads it as milliseconds since the
                    // epoch.
                    long long_time = Long.parseLong(imageMap.get("createtime"));
                    taskImageFileInfo.createtime = new Date(long_time);
                    imageInfos.add(taskImageFileInfo);
                }
            }
            super.handleTaskResult(result);
        }
    }

}
