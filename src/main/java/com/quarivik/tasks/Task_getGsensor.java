/*
 * Reads the G-sensor setting and maps the numeric string in "value" to a GsensorValue.
 */
package com.quarivik.tasks;

import java.util.Map;

public class Task_getGsensor extends TaskBase {
    public GsensorValue gsensorValue = GsensorValue.Value_Unknown;
    public Task_getGsensor(){

    }

    @Override
    public String getUri() {
        return TaskUriDefine.URI_GSENSOR;
    }
    @Override
    public void handleTaskResult(Map<String, Object> result){
        String value = result.get("value").toString();
        // The mapping runs in reverse: "7" is Value_lower and "1" is Value_higher, with "5", "4"
        // and "3" between them. "2" or "6" give Value_Unknown.
        if (value.equals("7")){
            gsensorValue = GsensorValue.Value_lower;
        }else if (value.equals("5")){
            gsensorValue = GsensorValue.Value_low;
        }else if (value.equals("4")){
            gsensorValue = GsensorValue.Value_mid;
        }else if (value.equals("3")){
            gsensorValue = GsensorValue.Value_high;
        }else if (value.equals("1")){
            gsensorValue = GsensorValue.Value_higher;
        }else{
            gsensorValue = GsensorValue.Value_Unknown;
        }
        super.handleTaskResult(result);
    }
}
