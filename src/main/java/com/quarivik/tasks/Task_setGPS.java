/*
 * Turns GPS on or off with a PUT to peripheral/gps, sending "value" as "on" for true and "off" for
 * false.
 */
package com.quarivik.tasks;

import com.quarivik.lxbase.net.enums.RestTaskType;

public class Task_setGPS extends TaskBase {

    public Task_setGPS(boolean isGPSEnabel){
        this.params.put("value", isGPSEnabel ? "on":"off");
    }

    @Override
    public RestTaskType getSendMode() {
        return RestTaskType.Put;
    }

    @Override
    public String getUri() {
        return "peripheral" + "/" + "gps";
    }
}
