/*
 * Sends a PUT to files/<name> whose "value" is the lock or protect command matching the operate
 * constant, such as "readlock" for readlock.
 */
package com.quarivik.tasks;

import com.quarivik.lxbase.net.enums.RestTaskType;

public class Task_operateFile extends TaskBase {
    private String name;
    /**
     * Not read again after the constructor has built params.
     */
    private TaskFileOperate operate;

    public Task_operateFile(TaskFileOperate operate, String name){
        this.operate = operate;
        this.name = name;
        String operateValue = "";
        switch (operate){
            case readlock:
                operateValue = "readlock";
                break;
            case readunlock:
                operateValue = "readunlock";
                break;
            case protect:
                operateValue = "protect";
                break;
            // Any constant without a case here sends an empty string as the value.
            default:
                break;
        }
        this.params.put("value", operateValue);
    }

    @Override
    public RestTaskType getSendMode() {
        return RestTaskType.Put;
    }

    @Override
    public String getUri() {
        return "files" + "/" + name;
    }
}
