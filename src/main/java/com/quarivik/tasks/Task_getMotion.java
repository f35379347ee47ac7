/*
 * Reads the motion setting; isMotionEnable is true only after a reply whose "value" is exactly
 * "on".
 */
package com.quarivik.tasks;

import java.util.Map;

public class Task_getMotion extends TaskBase {
    public boolean isMotionEnable = false;
    public Task_getMotion(){
    }

    @Override
    public String getUri() {
        return TaskUriDefine.URI_MOTION;
    }
    @Override
    public void handleTaskResult(Map<String, Object> result){
        isMotionEnable = TaskUtil.checkValueEnable(result);
        super.handleTaskResult(result);
    }
}
