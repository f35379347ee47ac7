/*
 * Reads the GPS setting; isGPSEnable is true only when "value" is exactly "on", checked through
 * TaskUtil.
 */
package com.quarivik.tasks;

import java.util.Map;

public class Task_getGPS extends TaskBase {
    public boolean isGPSEnable ;
    public Task_getGPS(){

    }

    @Override
    public String getUri() {
        return TaskUriDefine.URI_GPS;
    }
    @Override
    public void handleTaskResult(Map<String, Object> result){
        isGPSEnable = TaskUtil.checkValueEnable(result);
        super.handleTaskResult(result);
    }

}
