/*
 * Base for HTTP tasks: gives an empty request address and closes the connection after sending,
 * passing null up to TaskBase.
 */
package com.quarivik.lxbase.net.task;

import com.quarivik.lxbase.net.connect.ConnectBase;

/**
 * 类名：HTTP请求任务
 */
public class HttpTaskBase extends TaskBase {

    /**
     * 请求地址
     */
    public String getUri() {
        return "";
    }

    @Override
    public ConnectBase didSendFinished(ConnectBase connect) {
        connect.disConnect();
        return super.didSendFinished(null);
    }
}
