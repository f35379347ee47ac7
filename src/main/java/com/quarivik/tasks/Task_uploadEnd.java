/*
 * Finishes an upload with a PUT to files/upload/end carrying the given MD5 text as "value", then
 * stores the reply's "value" text in result after logging the whole reply.
 */
package com.quarivik.tasks;

import android.util.Log;

import com.quarivik.lxbase.net.enums.RestTaskType;

import java.util.Map;

public class Task_uploadEnd extends TaskBase {
    /**
     * Holds "" until a reply is handled, then the reply text or "fail".
     */
    public String result = "";
    public Task_uploadEnd(String MD5){

        this.params.put("value", MD5);
    }

    @Override
    public RestTaskType getSendMode() {
        return RestTaskType.Put;
    }

    @Override
    public String getUri() {
        return "files" + "/" + "upload" + "/" + "end";
    }

    @Override
    public void handleTaskResult(Map<String, Object> result) {
        Log.i("Task_uploadEnd", "======"+result);
        // A null result, or one without "value", is recorded as "fail".
        if(result!=null && result.get("value")!=null) {
            this.result = result.get("value").toString();
        }else {
            this.result = "fail";
        }
        super.handleTaskResult(result);
    }
}
