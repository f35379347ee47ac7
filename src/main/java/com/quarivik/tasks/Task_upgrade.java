/*
 * Starts an upgrade by sending a PUT to misc/upgrade; the constructor adds no parameters and the
 * base handler deals with the reply.
 */
package com.quarivik.tasks;

import com.quarivik.lxbase.net.enums.RestTaskType;

public class Task_upgrade extends TaskBase {

    public Task_upgrade(){
    }

    @Override
    public RestTaskType getSendMode() {
        return RestTaskType.Put;
    }

    @Override
    public String getUri() {
        return "misc" + "/" + "upgrade";
    }
}
