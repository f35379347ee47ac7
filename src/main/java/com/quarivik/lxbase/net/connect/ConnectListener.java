/*
 * Callbacks through which a connection reports received text, success, failure or send timeout,
 * with its tag.
 */
package com.quarivik.lxbase.net.connect;

/**
 * 网络连接监听
 */
public interface ConnectListener {
    void onConnectReceived(ConnectBase connect, String data, Object tag);

    void onConnectSucceed(ConnectBase connect, Object tag);

    void onConnectFaild(ConnectBase connect, Object tag);

    void onConnectSendTimeout(ConnectBase connectBase, Object tag);
}
