/*
 * Reads the anti-flicker setting and maps the reply's "value" to an AntiflickerValue, which starts
 * as Value_Unknown.
 */
package com.quarivik.tasks;

import java.util.Map;

public class Task_getAntiflicker extends TaskBase {
    public AntiflickerValue value = AntiflickerValue.Value_Unknown;
    @Override
    public String getUri() {
        return TaskUriDefine.URI_ANTIFLICKER;
    }
    @Override
    public void handleTaskResult(Map<String, Object> result){
        String antiflicker = result.get("value").toString();
        // The comparison ignores case, so "50HZ" and "50hz" both give Value_50Hz; anything else
        // gives Value_Unknown.
        if (antiflicker.toLowerCase().equals("50hz")){
            value = AntiflickerValue.Value_50Hz;
        }else if (antiflicker.toLowerCase().equals("60hz")){
            value = AntiflickerValue.Value_60Hz;
        }else {
            value = AntiflickerValue.Value_Unknown;
        }
        super.handleTaskResult(result);
    }
}
