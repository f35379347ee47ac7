/*
 * Reads hardware and software version strings and their dates from the nested "value" map.
 */
package com.quarivik.tasks;

import java.util.Map;

public class Task_getVersion extends TaskBase {
    public String hardwareVersion;
    public String hardwareVersionDate;
    public String softwareVersion;
    public String softwareVersionDate;
    public Task_getVersion(){

    }

    @Override
    public String getUri() {
        return TaskUriDefine.URI_VERSION;
    }
    @Override
    public void handleTaskResult(Map<String, Object> result){
        // "value" must be a map or the cast fails; a missing key leaves its field null.
        Map<String,String> stringMap  = (Map<String,String>)result.get("value");
        hardwareVersion = stringMap.get("hw_ver");
        hardwareVersionDate = stringMap.get("hw_ver_date");
        softwareVersion = stringMap.get("sw_ver");
        softwareVersionDate = stringMap.get("sw_ver_date");
        super.handleTaskResult(result);
    }
}
