/*
 * Reads the time setting as an integer string and stores it, shifted back, as a string.
 */
package com.quarivik.tasks;

import java.util.Map;

public class Task_getTime extends TaskBase {
    public String time = "";
    public Task_getTime(){

    }

    @Override
    public String getUri() {
        return TaskUriDefine.URI_TIME;
    }
    @Override
    public void handleTaskResult(Map<String, Object> result){
        String timeStr = result.get("value").toString();
        // 8*60*60 is 28800, so "100000" becomes "71200"; a non-integer value makes Integer.valueOf
        // throw NumberFormatException.
        time = Integer.valueOf(timeStr)-8*60*60+"";
        super.handleTaskResult(result);
    }
}
