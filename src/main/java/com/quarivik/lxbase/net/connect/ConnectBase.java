/*
 * Common base for connections: holds the listener that subclasses report to, a tag handed back in
 * callbacks, and the connect, send and disConnect contract.
 */
package com.quarivik.lxbase.net.connect;

/**
 * 连接基类
 */
public abstract class ConnectBase {
    protected ConnectListener connectListener;
    protected boolean isConnected = false;
    public Object tag;

    public boolean getIsConnected() {
        return this.isConnected;
    }


    public ConnectBase(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    abstract public void connect(String url);

    abstract public void send(Object data);

    abstract public void disConnect();
}
