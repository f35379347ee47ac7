/*
 * Opens an upload with a PUT to files/upload/start that adds no parameters, then copies the
 * reply's "value" text into result before calling the base handler.
 */
package com.quarivik.tasks;

import com.quarivik.lxbase.net.enums.RestTaskType;

import java.util.Map;

public class Task_uploadStart extends TaskBase {
    /**
     * Holds "" until a reply is handled, then the reply text or "fail".
     */
    public String result = "";
    public Task_uploadStart(){
    }

    @Override
    public RestTaskType getSendMode() {
        return RestTaskType.Put;
    }

    @Override
    public String getUri() {
        return "files" + "/" + "upload" + "/" + "start";
    }

    @Override
    public void handleTaskResult(Map<String, Object> result) {
        // A null result, or one without "value", is recorded as "fail".
        if(result!=null && result.get("value")!=null) {
            this.result = result.get("value").toString();
        }else {
            this.result = "fail";
        }
        super.handleTaskResult(result);
    }
}
