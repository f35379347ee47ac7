/*
 * Sets the recording resolution with a PUT to camera/resolution, sending "1080p30" or "720p30" as
 * "value", chosen once in the constructor.
 */
package com.quarivik.tasks;

import com.quarivik.lxbase.net.enums.RestTaskType;

public class Task_setResolution extends TaskBase {
    public Task_setResolution(ResolutionValue resolutionValue){
        switch (resolutionValue){
            case Value_1080p30:
                this.params.put("value", "1080p30");
                break;
            case Value_720p30:
                this.params.put("value", "720p30");
                break;
            // Any other constant leaves params without a "value" entry, so the PUT carries no
            // resolution.
            default:
                break;
        }
    }

    @Override
    public RestTaskType getSendMode() {
        return RestTaskType.Put;
    }

    @Override
    public String getUri() {
        return "camera" + "/" + "resolution";
    }
}
