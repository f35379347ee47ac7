package com.quarivik.tasks;

import com.quarivik.lxbase.net.enums.RestTaskType;

public class Task_setEmergency extends TaskBase {

    /**
     * Writes to the same URI with the same on/off payload as Task_setVideography.
     */
    public Task_setEmergency(boolean isEmergencyEnable){
        String s = isEmergencyEnable ? "on":"off";
        this.params.put("value", s);
    }

    @Override
    public RestTaskType getSendMode() {
        return RestTaskType.Put;
    }

    @Override
    public String getUri() {
        return "camera" + "/" + "videography";
    }
}
