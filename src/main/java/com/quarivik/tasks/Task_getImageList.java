/*
 * Fetches one page of images and turns each entry into a plain TaskFileInfo in imageInfos, which
 * is replaced with a new list on every reply.
 */
package com.quarivik.tasks;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Task_getImageList extends TaskBase {
    public List<TaskFileInfo> imageInfos;

    /**
     * Both defaults are overwritten by the only constructor.
     */
    private int startImageID = 1;
    private int count = 10;

    public Task_getImageList(int startID , int count){
        startImageID = startID;
        this.count = count;
    }

    @Override
    public String getUri() {
        // With count 10 and startID 1 the path is files/images/10/new/1, so count comes before the
        // start id.
        return TaskUriDefine.URI_IMAGE_LIST + count+"/new/"+startImageID;
    }



    @Override
    public void handleTaskResult(Map<String, Object> result){

        imageInfos = new ArrayList<>();

        // This task has no empty-string check, so result must be non-null and "value" must be a
        // JSONArray or absent.
        JSONArray jsonArray = (JSONArray)result.get("value");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                Map<String,String> imageMap = (Map<String,String>)jsonArray.get(i);
                TaskFileInfo taskImageFileInfo = new TaskFileInfo();
                taskImageFileInfo.name = imageMap.get("name");
                taskImageFileInfo.number = imageMap.get("number");
                taskImageFileInfo.type = TaskFileType.image;
                taskImageFileInfo.size = Integer.parseInt(imageMap.get("size"));
                // Only exact "protect" marks an image protected. size and createtime must parse as
                // decimal numbers, and createtime is read as epoch milliseconds.
                if (imageMap.get("protectattr").equals("protect")){
                    taskImageFileInfo.protectattr = TaskFileStatus.protect;
                }else{
                    taskImageFileInfo.protectattr = TaskFileStatus.normal;
                }

                long long_time = Long.parseLong(imageMap.get("createtime"));
                taskImageFileInfo.createtime = new Date(long_time);
                imageInfos.add(taskImageFileInfo);
            }
        }


        super.handleTaskResult(result);
    }

}
