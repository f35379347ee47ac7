/*
 * Adds a request method, GET by default, and a lazily created header map to HTTP tasks, and sets
 * that method on a RestConnect just before sending.
 */
package com.quarivik.lxbase.net.task;

import com.quarivik.lxbase.net.connect.ConnectBase;
import com.quarivik.lxbase.net.connect.RestConnect;
import com.quarivik.lxbase.net.enums.RestTaskType;

import java.util.HashMap;

/**
 * 类名：Restful风格请求任务
 */
public class RestTaskBase extends HttpTaskBase {

    private HashMap<String, String> headerProperty;

    /**
     * 请求类型
     */
    public RestTaskType getSendMode() {
        return RestTaskType.Get;
    }

    /**
     * HTTP请求 Request Header项目集合
     */
    public HashMap<String, String> getHeaderProperty() {
        // Made on first access, so callers can put headers straight into the returned map.
        if (headerProperty == null) {
            headerProperty = new HashMap<>();
        }
        return headerProperty;
    }

    @Override
    public boolean willSend(ConnectBase connect) {

        // Other connection types skip this, but the TaskBase send decision still applies.
        if (connect instanceof RestConnect) {
            RestConnect rc = (RestConnect) connect;
            rc.setSendMode(getSendMode());
        }

        return super.willSend(connect);
    }
}
