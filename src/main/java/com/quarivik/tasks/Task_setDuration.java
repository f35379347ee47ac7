/*
 * Sends a PUT to camera/duration carrying the chosen length as text, the enum's minute count
 * followed by "min", so Value_3min becomes "3min".
 */
package com.quarivik.tasks;

import com.quarivik.lxbase.net.enums.RestTaskType;

public class Task_setDuration extends TaskBase {
    public Task_setDuration(DurationValue value){
        String durationStr = "";
        switch (value){
            case Value_1min:
                durationStr = "1min";
                break;
            case Value_2min:
                durationStr = "2min";
                break;
            case Value_3min:
                durationStr = "3min";
                break;
            case Value_4min:
                durationStr = "4min";
                break;
            case Value_5min:
                durationStr = "5min";
                break;
            // Constants outside the five cases above send an empty string, which is what
            // durationStr starts as.
            default:
                break;
        }
        this.params.put("value", durationStr);
    }

    @Override
    public RestTaskType getSendMode() {
        return RestTaskType.Put;
    }

    @Override
    public String getUri() {
        return "camera" + "/" + "duration";
    }
}
