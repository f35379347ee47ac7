/*
 * Sends one HTTP request over the connection that connect opens, and reports the outcome to the
 * ConnectListener given at construction, passing the tag field along. connect must run before
 * send, because send uses the connection it stores; disConnect releases it. send writes
 * data.toString() as a UTF-8 POST body when data is non-null, and otherwise leaves the default
 * GET. It then reads a 200 reply whole into a UTF-8 string for onConnectReceived.
 */
package com.quarivik.lxbase.net.connect;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP连接：data 为 null 时 GET，否则把 data.toString() 作为 POST 的内容发送。
 */
public class HttpConnect extends ConnectBase {
    final String LOG_TAG = "HttpConnect";
    final int TIME_OUT = 5000;

    HttpURLConnection connection = null;

    public HttpConnect(ConnectListener connectListener) {
        super(connectListener);
    }

    @Override
    public void connect(String url) {
        try {
            // If this fails, the error is only logged and connection keeps whatever value it held
            // before.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIME_OUT);
            connection.setUseCaches(false);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "连接失败！");
        }
    }

    @Override
    public void send(Object data) {
        try {
            if (data != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(data.toString().getBytes("UTF-8"));
                outputStream.close();
            }
            // This runs after the body, if any, is written and before the reply is read, so a
            // listener can get onConnectSucceed and then onConnectFaild for the same request.
            connectListener.onConnectSucceed(this, tag);
            // For a GET, getResponseCode is the call that actually sends the request; any code
            // other than 200 counts as a failure.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                is.close();
                connectListener.onConnectReceived(this, new String(baos.toByteArray(), "UTF-8"), tag);
            } else {
                connectListener.onConnectFaild(this, tag);
            }
        } catch (IOException e) {
            e.printStackTrace();
            connectListener.onConnectFaild(this, tag);
        }
    }

    @Override
    public void disConnect() {
        if (connection != null)
            connection.disconnect();
    }
}
