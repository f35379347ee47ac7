/*
 * Binds a UDP socket and receives datagrams on a background thread. connect(address, port) creates
 * the socket only if none is held, records the destination, and starts a thread that loops on
 * receive until that socket is closed. disConnect closes and clears the socket. Outgoing datagrams
 * go through the private send(byte[], address, port), which resolves the host on every call.
 */
package com.quarivik.lxbase.net.connect;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class UDPConnect extends ConnectBase {

    protected static final int BUFFER_SIZE = 4096;
    private DatagramSocket socket;

    private boolean isReleased = false;
    private String address;
    /**
     * Set from the constructor's localPort, but connect overwrites it with the destination port
     * before binding, so the socket listens on that port.
     */
    private int srcPort = 0;
    private int desPort;
    final String CHARSET = "UTF-8";

    public UDPConnect(ConnectListener connectListener, int localPort) {
        super(connectListener);
        srcPort = localPort;
    }

    @Override
    public void connect(String url) {
    }

    public void connect(String address, int port) {
        if (socket == null) {
            try {
                this.address = address;
                desPort = port;
                srcPort = port;
                socket = new DatagramSocket(srcPort);
                isReleased = false;
                // 开启一个新线程，处理UDP收到的数据
                new Thread(receiveRunnable).start();
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void disConnect() {
        if (socket != null) {
            socket.close();
            socket = null;
        }

        isReleased = true;
    }

    @Override
    public void send(Object data) {

    }

    private Runnable receiveRunnable = new Runnable() {

        @Override
        public void run() {
            byte[] data = new byte[BUFFER_SIZE];
            // Local copy, so disConnect setting the field to null cannot make the isClosed check
            // throw.
            DatagramSocket receiveSocket = socket;
            // disConnect closes the socket, unblocking receive with a caught exception, and the
            // loop stops; a later connect's new socket gets a thread of its own.
            while (!receiveSocket.isClosed()) {
                // A new packet on each pass, because receive shrinks a packet's length to the
                // datagram it got; the bytes go into the shared buffer and are overwritten each
                // time.
                DatagramPacket datagramPacket = new DatagramPacket(data,
                        data.length);
                try {
                    receiveSocket.receive(datagramPacket);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * toAddress may be a host name or a literal IP. Any failure, including a null socket before
     * connect or after disConnect, is printed and the datagram is dropped.
     */
    private void send(byte[] data, String toAddress, int toPort) {
        try {
            InetAddress serverAddress = InetAddress.getByName(toAddress);
            DatagramPacket datagramPacket = new DatagramPacket(data,
                    data.length, serverAddress, toPort);
            socket.send(datagramPacket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins key=value pairs with &, URL-encoding values in UTF-8; {k="a b"} gives k=a+b, and null
     * gives an empty array.
     */
    private byte[] createContent(Map<String, String> params) {
        byte[] data;
        if (params != null) {
            StringBuilder sb = new StringBuilder();
            Set<String> keys = params.keySet();
            for (String key : keys) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                String value = params.get(key).toString();
                try {
                    sb.append(key + "=" + URLEncoder.encode(value, CHARSET));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            data = sb.toString().getBytes();
        } else {
            // 空数据
            data = new byte[0];
        }

        return data;
    }
}
