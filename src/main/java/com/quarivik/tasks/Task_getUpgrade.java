/*
 * Sends an explicit GET to misc/upgrade and keeps the reply's "value" as text in the result field.
 */
package com.quarivik.tasks;

import com.quarivik.lxbase.net.enums.RestTaskType;

import java.util.Map;

public class Task_getUpgrade extends TaskBase {
    public String result = "";
    public Task_getUpgrade(){
    }

    @Override
    public RestTaskType getSendMode() {
        return RestTaskType.Get;
    }

    @Override
    public String getUri() {
        return TaskUriDefine.URI_UPGRADE;
    }
    /**
     * A null result, or one without "value", stores "no".
     */
    @Override
    public void handleTaskResult(Map<String, Object> result){
        // The field result shares its name with the parameter, so this.result is needed to assign
        // the field.
        if (result != null && result.get("value") != null){
            this.result = result.get("value").toString();
        }else{
            this.result = "no";
        }

        // Base handling runs even when the reply is null.
        super.handleTaskResult(result);
    }
}
