/*
 * Sends a PUT of "on" or "off" to camera/videography, a path it shares with Task_setVideography.
 */
package com.quarivik.tasks;

import com.quarivik.lxbase.net.enums.RestTaskType;

public class Task_setEmergency extends TaskBase {

    public Task_setEmergency(boolean isEmergencyEnable){
        this.params.put("value", isEmergencyEnable ? "on":"off");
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
