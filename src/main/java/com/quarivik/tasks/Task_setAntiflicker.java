/*
 * Sends a PUT to camera/antiflicker with the mains frequency as "50Hz" or "60Hz" in "value", built
 * once in the constructor.
 */
package com.quarivik.tasks;

import com.quarivik.lxbase.net.enums.RestTaskType;

public class Task_setAntiflicker extends TaskBase {
    public Task_setAntiflicker(AntiflickerValue antiflickerValue){
        String antValue = "";
        switch (antiflickerValue){
            case Value_50Hz:
                antValue = "50Hz";
                break;
            case Value_60Hz:
                antValue = "60Hz";
                break;
            // An unknown setting falls back to "50Hz"; any other constant sends an empty string.
            case Value_Unknown:
                antValue = "50Hz";
                break;
            default:
                break;
        }
        this.params.put("value", antValue);
    }
    @Override
    public RestTaskType getSendMode() {
        return RestTaskType.Put;
    }

    @Override
    public String getUri() {
        return "camera" + "/" + "antiflicker";
    }
}
