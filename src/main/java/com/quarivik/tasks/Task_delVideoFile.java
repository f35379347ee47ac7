/*
 * Deletes one video by sending DELETE to files/videos/ plus the name given at construction,
 * appended as given.
 */
package com.quarivik.tasks;

import com.quarivik.lxbase.net.enums.RestTaskType;

public class  Task_delVideoFile extends TaskBase {
    private String fileName;
    public Task_delVideoFile(String videoName){
        fileName = videoName;
    }
    @Override
    public RestTaskType getSendMode() {
        return RestTaskType.Delete;
    }

    @Override
    public String getUri() {
        return TaskUriDefine.URI_VIDEO_LIST+fileName;
    }

}
