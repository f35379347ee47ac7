/*
 * Reads the resolution setting and maps "value" to a ResolutionValue, which starts as
 * Value_Unknown.
 */
package com.quarivik.tasks;

import java.util.Map;

public class Task_getResolution extends TaskBase{
    public ResolutionValue resolutionValue = ResolutionValue.Value_Unknown;
    public Task_getResolution(){

    }

    @Override
    public String getUri() {
        return TaskUriDefine.URI_RESOLUTION;
    }
    @Override
    public void handleTaskResult(Map<String, Object> result){
        String resolutionValueStr = result.get("value").toString();
        // Only exact "1080p30" or "720p30" match; a reply such as "1080p60" becomes Value_Unknown.
        if (resolutionValueStr.equals("1080p30")){
            resolutionValue = ResolutionValue.Value_1080p30;
        }else if (resolutionValueStr.equals("720p30")){
            resolutionValue = ResolutionValue.Value_720p30;
        }else{
            resolutionValue = ResolutionValue.Value_Unknown;
        }
        super.handleTaskResult(result);
    }
}
