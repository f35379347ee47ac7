/*
 * Issues a PUT to peripheral/storage; any params are sent as the JSON body through TaskBase.
 */
package com.quarivik.tasks;

import com.quarivik.lxbase.net.enums.RestTaskType;

public class Task_formatStorage extends TaskBase {
    @Override
    public RestTaskType getSendMode() {
        return RestTaskType.Put;
    }

    @Override
    public String getUri() {
        return TaskUriDefine.URI_STORAGE;
    }

}
