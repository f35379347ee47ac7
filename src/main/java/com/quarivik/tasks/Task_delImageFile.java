/*
 * Deletes one image by sending DELETE to files/images/ plus fileName, e.g. "a.jpg" gives
 * files/images/a.jpg. fileName is read when getUri runs.
 */
package com.quarivik.tasks;

import com.quarivik.lxbase.net.enums.RestTaskType;

public class Task_delImageFile extends TaskBase {
    public String fileName;
    public Task_delImageFile(String imageName){
        fileName = imageName;
    }
    @Override
    public RestTaskType getSendMode() {
        return RestTaskType.Delete;
    }

    @Override
    public String getUri() {
        return TaskUriDefine.URI_IMAGE_LIST+fileName;
    }

}
