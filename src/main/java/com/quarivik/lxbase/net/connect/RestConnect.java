/*
 * Sends one HTTP request per HttpURLConnection and reports the outcome through the listener. Calls
 * go in order: connect(url) opens and configures the connection, setSendMode picks the verb (GET
 * by default), then send writes any body, reads the reply and fires callbacks.
 * getResponsePropertys reads the reply headers afterwards. The connection field is shared by every
 * step, and sendMethod decides whether a body is written; a new request needs connect again.
 */
package com.quarivik.lxbase.net.connect;

import android.util.Log;

import com.quarivik.lxbase.net.enums.RestTaskType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RestConnect extends ConnectBase {
    final String LOG_TAG = "RestConnect";
    /**
     * Connect timeout in milliseconds; 5000 means opening the link may take up to five seconds.
     */
    final int TIME_OUT = 5000;
    final String CHARSET = "UTF-8";

    HttpURLConnection connection = null;
    RestTaskType sendMethod = RestTaskType.Get;

    /**
     * Always reports true; this class never reads the inherited isConnected flag.
     */
    @Override
    public boolean getIsConnected() {
        return true;
    }

    public RestConnect(ConnectListener connectListener) {
        super(connectListener);
    }

    /**
     * Only prepares the connection; no traffic happens until send calls connection.connect. An
     * IOException from openConnection leaves the field as it was and is only logged.
     */
    @Override
    public void connect(String url) {
        URL serverUrl = null;
        try {
            serverUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // connection stays null, and send reports the failure.
            return;
        }

        try {
            connection = (HttpURLConnection) serverUrl.openConnection();
            connection.setConnectTimeout(TIME_OUT);
            connection.setDoInput(true);//允许输入流
            connection.setUseCaches(false);//不允许使用缓存
            // These defaults, including the JSON Content-Type, can be replaced by send's headers
            // or setRequestProperty, since a later value for a key overwrites the earlier one.
            connection.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
            connection.setRequestProperty("Charset", CHARSET);
            connection.setRequestProperty("Content-Type", "application/json");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "连接失败！");
        }
    }

    @Override
    public void disConnect() {
        if (connection != null)
            connection.disconnect();
    }

    @Override
    public void send(Object data) {
        send(data, null);
    }

    public void send(Object data, Object headers) {
        // Without a connection (connect failed) the listener gets onConnectFaild and nothing is
        // sent.
        if (connection == null) {
            connectListener.onConnectFaild(this, tag);
            return;
        }
        try {
            // Only a HashMap is read as headers; null or any other type is ignored. Entries with
            // an empty value are skipped, so they cannot blank out a default header.
            if (headers instanceof HashMap) {
                Set<Map.Entry<String, String>> sets = ((HashMap<String, String>) headers).entrySet();
                for (Map.Entry<String, String> e : sets) {
                    if (e.getValue().length() > 0)
                        connection.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            // An IOException here is only printed and does not stop the steps below.
            connection.connect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        OutputStream outputStream;
        // Only Put and Post write a body, and setSendMode has enabled output for them. A Map
        // becomes form-encoded text, anything else its toString bytes in the platform default
        // charset, and null an empty body.
        if (sendMethod == RestTaskType.Put || sendMethod == RestTaskType.Post) {
            try {
                outputStream = new BufferedOutputStream(connection.getOutputStream());
                if (data != null) {
                    if (data instanceof Map) {
                        byte[] content = createContent((Map<String, String>) data);
                        outputStream.write(content);
                    } else {
                        outputStream.write(data.toString().getBytes());
                    }
                }
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                connectListener.onConnectSendTimeout(this, tag);
            }
        }
        // Fired whenever send gets past the null check, even after a write failure, so the
        // listener sees it before onConnectReceived or onConnectFaild.
        connectListener.onConnectSucceed(this, tag);
        try {
            int responseCode = connection.getResponseCode();
            // 200 delivers the body, 406 delivers an empty string as a received result, and any
            // other status, or an IOException here (no answer), reports failure.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = new BufferedInputStream(connection.getInputStream());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                is.close();
                baos.close();
                // Decoded with the platform default charset rather than CHARSET.
                String result = new String(baos.toByteArray());
                connectListener.onConnectReceived(this, result, tag);
            } else if (responseCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                connectListener.onConnectReceived(this, "", tag);
            } else {
                connectListener.onConnectFaild(this, tag);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "send error!!!");
            connectListener.onConnectFaild(this, tag);
        }
    }

    /**
     * Must run after connect and before send, because the method and doOutput have to be set
     * before the connection is made. With no connection it returns early and sendMethod keeps its
     * previous value.
     */
    public void setSendMode(RestTaskType type) {
        if (connection == null)
            return;

        sendMethod = type;
        try {
            switch (type) {
                case Get:
                    connection.setRequestMethod("GET");
                    break;
                case Post:
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    break;
                case Put:
                    connection.setRequestMethod("PUT");
                    connection.setDoOutput(true);
                    break;
                case Delete:
                    connection.setRequestMethod("DELETE");
                    break;
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds or replaces one header; needs a prior connect and must come before send.
     */
    public void setRequestProperty(String key, String value) {
        connection.setRequestProperty(key, value);
    }

    /**
     * Headers of the reply, or null when there is no connection.
     */
    public Map<String, List<String>> getResponsePropertys() {
        return connection != null ? connection.getHeaderFields() : null;
    }

    /**
     * Joins pairs as key=value with &, URL-encoding only values in UTF-8, in the map's key order.
     * Example: {a="1 2", b="x&y"} gives a=1+2&b=x%26y; a null map gives an empty array.
     */
    private byte[] createContent(Map<String, String> params) {
        byte[] data;
        if (params != null) {
            StringBuilder sb = new StringBuilder();
            Set<String> keys = params.keySet();
            for (String key : keys) {
                if (sb.length() > 0)
                    sb.append("&");
                String value = params.get(key).toString();
                try {
                    sb.append(key + "=" + URLEncoder.encode(value, CHARSET));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            data = sb.toString().getBytes();
        } else {
            data = new byte[0];
        }

        return data;
    }
}
