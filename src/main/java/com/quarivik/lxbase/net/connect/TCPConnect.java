/*
 * Keeps one TCP socket open and passes incoming text to the listener from a background thread.
 * connect(url, port) opens a socket only if none is held and starts a receive thread for it. That
 * thread decodes each chunk as UTF-8 for onConnectReceived, and if reading ends without a local
 * disConnect it releases the socket and reports onConnectFaild. send writes raw bytes on the
 * caller's thread, and the socket field and isReleased flag are shared by both threads.
 */
package com.quarivik.lxbase.net.connect;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * TCP连接
 */
public class TCPConnect extends ConnectBase {
    private static final String TAG = "TcpSocket";

    /**
     * Written by disConnect and connect, and read by the receive thread, hence volatile.
     */
    private volatile boolean isReleased = false;
    String server;
    int port;

    protected static final int BUFFER_SIZE = 4096;
    private Socket socket = null;

    // 开启一个工作线程，获取返回的数据
    private Runnable receiveRunnable = new Runnable() {

        @Override
        public void run() {
            byte[] mBuffer = new byte[BUFFER_SIZE];
            int offset = 0;
            // Kept so the thread can tell later whether the field still holds its own socket;
            // after disConnect then connect, it holds a new one that this thread leaves alone.
            Socket receiveSocket = socket;

            if (socket != null && socket.isConnected()
                    && !socket.isInputShutdown() && !isReleased) {

                InputStream iStream;
                try {

                    iStream = socket.getInputStream();
                    DataInputStream in = new
                            DataInputStream(iStream);
                    String s;
                    // Each read returns at most 10000 bytes, and one read may carry part of a
                    // message or several; chunks are passed on as they arrive.
                    byte[] b = new byte[10000];
                    // 连接断开时 read 返回 -1，构造字符串抛出 IndexOutOfBoundsException 结束循环
                    while (true) {
                        int length = in.read(b);
                        s = new String(b, 0, length, "UTF-8");
                        Log.v("data", s);

                        if (length > 0) {
                            // 收到消息，处理消息
                            connectListener.onConnectReceived(TCPConnect.this, s, tag);
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // The remote side closed this thread's socket: release it so connect can open a new
            // one, and tell the listener.
            if (!isReleased && receiveSocket == socket) {
                disConnect();
                connectListener.onConnectFaild(TCPConnect.this, tag);
            }
        }
    };

    public TCPConnect(ConnectListener connectListener) {
        super(connectListener);
    }

    /**
     * Does nothing; a port is needed, so use connect(url, port).
     */
    @Override
    public void connect(String url) {
    }

    /**
     * While a socket is held, a call only updates server and port. Opening blocks until connected;
     * a failure is printed, socket stays null, and no callback fires.
     */
    public void connect(String url, int port) {

        server = url;
        this.port = port;

        if (socket == null) {
            try {
                socket = new Socket(url, port); // 连接服务器
                isReleased = false;
                startReceiveThread();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void disConnect() {
        // Set first, so the receive thread's failing read is not taken for a remote close.
        isReleased = true;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }

    }

    @Override
    public void send(Object data) {
        // data must be a byte[] and is written as is; a write failure is only printed, with no
        // callback.
        if (socket == null) {
            connectListener.onConnectFaild(this, tag);
            Log.w(TAG, "Send error: socket = null.");
        } else {
            byte[] packet = null;
            packet = (byte[]) data;
            try {
                OutputStream out = socket.getOutputStream();
                out.write(packet, 0, packet.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void startReceiveThread() {
        // A finished Thread cannot be started again, so each new socket gets a thread of its own.
        new Thread(receiveRunnable).start();
    }
}
