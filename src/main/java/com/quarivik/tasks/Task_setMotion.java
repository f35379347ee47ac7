/*
 * Switches the motion function with a PUT to functionality/motion, sending "on" when
 * isMotionEnable is true and "off" otherwise.
 */
package com.quarivik.tasks;

import com.quarivik.lxbase.net.enums.RestTaskType;

public class Task_setMotion extends TaskBase {
    public Task_setMotion(boolean isMotionEnable){
        this.params.put("value", isMotionEnable ? "on" : "off");
    }

    @Override
    public RestTaskType getSendMode() {
        return RestTaskType.Put;
    }

    @Override
    public String getUri() {
        return "functionality" + "/" + "motion";
    }
}
