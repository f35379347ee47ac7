/*
 * Requests one file's details from files/<name>; when the result arrives, its "value" text is
 * parsed by JSONParser and the "duration" entry is kept as a string before the base handler runs.
 */
package com.quarivik.tasks;

import com.quarivik.lxbase.net.parser.JSONParser;

import java.util.Map;

public class Task_getVideoFileInfo extends TaskBase {
    public String name;

    public String duration = "";

    @Override
    public void handleTaskResult(Map<String, Object> result) {
        String values = result.get("value").toString();
        if(values!=null){
            JSONParser jsonParser = new JSONParser();
            duration = jsonParser.netParamToData(values).get("duration").toString();
        }

        super.handleTaskResult(result);
    }

    public Task_getVideoFileInfo(String name){
        this.name = name;
    }

    @Override
    public String getUri() {
        return "files" + "/" + name;
    }
}
