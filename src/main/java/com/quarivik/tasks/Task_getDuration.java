/*
 * Reads the duration setting and maps "value" to a DurationValue, which stays Value_Unknown until
 * a reply arrives.
 */
package com.quarivik.tasks;

import java.util.Map;

public class Task_getDuration extends TaskBase {
    public DurationValue value = DurationValue.Value_Unknown;
    public Task_getDuration(){

    }

    @Override
    public String getUri() {
        return TaskUriDefine.URI_DURATION;
    }
    @Override
    public void handleTaskResult(Map<String, Object> result){
        String durationStr = result.get("value").toString();
        // Matching is exact and case-sensitive: "3min" gives Value_3min, while "3MIN" or "3 min"
        // fall through to Value_Unknown.
        if (durationStr.equals("1min")){
            value = DurationValue.Value_1min;
        }else if (durationStr.equals("2min")){
            value = DurationValue.Value_2min;
        }else if (durationStr.equals("3min")){
            value = DurationValue.Value_3min;
        }else if (durationStr.equals("4min")){
            value = DurationValue.Value_4min;
        }else if (durationStr.equals("5min")){
            value = DurationValue.Value_5min;
        }else{
            value = DurationValue.Value_Unknown;
        }
        super.handleTaskResult(result);
    }
}
