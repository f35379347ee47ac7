package com.quarivik.tasks;

import com.quarivik.lxbase.net.enums.RestTaskType;

/**
 * Switches GPS on or off, sent as "on" or "off".
 */
public class Task_setGPS extends TaskBase {

    public Task_setGPS(boolean isGPSEnabel){
        String s = isGPSEnabel ? "on":"off";
        this.params.put("value", s);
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
