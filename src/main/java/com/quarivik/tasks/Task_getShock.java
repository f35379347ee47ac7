/*
 * Reads the shock setting and maps the numeric string in "value" to a ShockValue.
 */
package com.quarivik.tasks;

import java.util.Map;

public class Task_getShock extends TaskBase {
    public ShockValue shockValue = ShockValue.Value_Unknown;
    public Task_getShock(){

    }

    @Override
    public String getUri() {
        return TaskUriDefine.URI_SHOCK;
    }
    @Override
    public void handleTaskResult(Map<String, Object> result){
        String value = result.get("value").toString();
        // Here larger numbers mean higher levels, the reverse of the G-sensor mapping: "3" is
        // Value_lower and "9" is Value_higher. "6" or "8" give Value_Unknown.
        if (value.equals("3")){
            shockValue = ShockValue.Value_lower;
        } else if (value.equals("4")){
            shockValue = ShockValue.Value_low;
        } else if (value.equals("5")){
            shockValue = ShockValue.Value_mid;
        } else if (value.equals("7")){
            shockValue = ShockValue.Value_high;
        } else if (value.equals("9")){
            shockValue = ShockValue.Value_higher;
        } else{
            shockValue = ShockValue.Value_Unknown;
        }
        super.handleTaskResult(result);
    }
}
