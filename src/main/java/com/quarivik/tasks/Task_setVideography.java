/*
 * Switches videography with a PUT to camera/videography, sending "on" for true and "off" for
 * false; Task_getVideography reads the same path.
 */
package com.quarivik.tasks;

import com.quarivik.lxbase.net.enums.RestTaskType;

public class Task_setVideography extends TaskBase {
    public Task_setVideography(boolean isVideographyEnabel){
        this.params.put("value", isVideographyEnabel ? "on":"off");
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
