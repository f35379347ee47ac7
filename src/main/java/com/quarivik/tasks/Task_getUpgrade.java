package com.quarivik.tasks;

import com.quarivik.lxbase.net.enums.RestTaskType;

import java.util.Map;

public class Task_getUpgrade extends TaskBase {
    public String result = "";
    public Task_getUpgrade(){
    }

    /**
     * Sets GET explicitly.
     */
    @Override
    public RestTaskType getSendMode() {
        return RestTaskType.Get;
    }

    @Override
    public String getUri() {
        return TaskUriDefine.URI_UPGRADE;
    }
    /**
     * A null result stores "no". Otherwise "value" must be present, or toString() throws.
     */
    @Override
    public void handleTaskResult(Map<String, Object> result){
        if (result != null){
            this.result = result.get("value").toString();
        }else{
            this.result = "no";
        }

        super.handleTaskResult(result);
    }
}
