/*
 * Sets the camera volume with a PUT to camera/volume, passing the int unchanged as "value" rather
 * than as text, unlike most setters here.
 */
package com.quarivik.tasks;

import com.quarivik.lxbase.net.enums.RestTaskType;

public class Task_setVolume extends TaskBase {

    public Task_setVolume(int volumeValue){
        this.params.put("value", volumeValue);
    }

    @Override
    public RestTaskType getSendMode() {
        return RestTaskType.Put;
    }

    @Override
    public String getUri() {
        return "camera" + "/" + "volume";
    }
}
