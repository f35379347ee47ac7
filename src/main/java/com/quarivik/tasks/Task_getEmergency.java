/*
 * Reads the videography settings and reports whether their emergency flag is on.
 */
package com.quarivik.tasks;

import java.util.Map;

public class Task_getEmergency extends TaskBase {
    public boolean isEmergencyEnable ;
    public Task_getEmergency(){

    }

    @Override
    public String getUri() {
        return TaskUriDefine.URI_VIDEOGRAPHY;
    }
    @Override
    public void handleTaskResult(Map<String, Object> result){
        isEmergencyEnable = checkEmergencyEnable(result);
        super.handleTaskResult(result);
    }

    private boolean checkEmergencyEnable(Map<String, Object> result) {
            // Unlike the other getters this reads the "emergency" key, not "value"; only exact
            // "on" counts as enabled.
            String value = result.get("emergency").toString();
        return value.equals("on");
    }

}
