/*
 * Sets the device clock with a PUT to misc/time.
 */
package com.quarivik.tasks;

import com.quarivik.lxbase.net.enums.RestTaskType;

public class Task_setTime extends TaskBase {
    public Task_setTime(long time){
        // shift by 8 hours
        long dtValue = time + 8 *60 *60;
        // 8*60*60 is 28800, so time counts seconds; an input of 1000 is sent as 29800.
        this.params.put("value", dtValue);
    }

    @Override
    public RestTaskType getSendMode() {
        return RestTaskType.Put;
    }

    @Override
    public String getUri() {
        return "misc" + "/" + "time";
    }
}
