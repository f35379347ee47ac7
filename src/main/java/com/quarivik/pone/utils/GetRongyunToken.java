/*
 * Gets a chat token for a user id by POSTing a form to TOKEN_URL and reading the JSON reply. Both
 * public variants send the same form: userId and name both set to the id, and an empty
 * portraitUri. One sends it through the cz.msebera HttpClient and the other through
 * HttpURLConnection, and both pass the reply text to parseToken. Each returns null for an HTTP
 * status other than 200, for a reply whose code is not 200, or for any exception, which is
 * printed.
 */
package com.quarivik.pone.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

/**
 * Asks the chat service for the token of a user id (POST user/getToken.json). Both variants block,
 * so call them off the main thread; each returns null on any failure.
 */
public class GetRongyunToken
{
    /**
     * The chat service's host, the one setting its token address is built from: the system
     * property "pone.chat" (host, may carry ":port"), else the service's own host.
     */
    public static final String CHAT_HOST = System.getProperty("pone.chat", "api.cn.ronghub.com");
    /**
     * Built once when the class loads, so the pone.chat property must be set before the class is
     * first used.
     */
    private static final String TOKEN_URL = "http://" + CHAT_HOST + "/user/getToken.json";

    /**
     * Sends the request with the cz.msebera HttpClient.
     */
    public static String GetRongCloudToken(String userId)
    {
        try
        {
            List<NameValuePair> form = new ArrayList<>();
            // The user id also serves as the display name.
            form.add(new BasicNameValuePair("userId", userId));
            form.add(new BasicNameValuePair("name", userId));
            form.add(new BasicNameValuePair("portraitUri", ""));
            HttpPost post = new HttpPost(TOKEN_URL);
            post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
            // A new client for each call, closed in finally even when the status check returns
            // early.
            CloseableHttpClient client = HttpClients.createDefault();
            try
            {
                HttpResponse response = client.execute(post);
                // The HTTP status is checked here; the reply's own code field is checked
                // separately in parseToken.
                if (response.getStatusLine().getStatusCode() != 200)
                {
                    return null;
                }
                return parseToken(EntityUtils.toString(response.getEntity(), "UTF-8"));
            }
            finally
            {
                client.close();
            }
        }
        catch (Exception e)
        {
            // Any network, encoding or parse exception ends here.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the request with HttpURLConnection.
     */
    public static String GetRongCloudToken2(String userId)
    {
        // Declared outside try so that finally can disconnect it after any failure.
        HttpURLConnection connection = null;
        try
        {
            // URLEncoder.encode throws NullPointerException for a null id, which the catch turns
            // into a null result.
            String body = "userId=" + URLEncoder.encode(userId, "UTF-8")
                    + "&name=" + URLEncoder.encode(userId, "UTF-8") + "&portraitUri=";
            connection = (HttpURLConnection) new URL(TOKEN_URL).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            // The whole body is written and closed before getResponseCode, which waits for the
            // reply.
            out.close();
            if (connection.getResponseCode() != 200)
            {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // The reply is collected in 1 KB chunks and decoded in one go, so a multi-byte UTF-8
            // character split across two reads stays whole.
            while ((len = in.read(buffer)) != -1)
            {
                baos.write(buffer, 0, len);
            }
            in.close();
            return parseToken(new String(baos.toByteArray(), "UTF-8"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    /**
     * The reply is {"code":200,"userId":...,"token":...}; any other code gives null.
     */
    private static String parseToken(String reply)
    {
        JSONObject json = JSON.parseObject(reply);
        // The null check covers a reply that parses to nothing. getIntValue gives 0 for a missing
        // code, which also leads to null.
        if (json == null || json.getIntValue("code") != 200)
        {
            return null;
        }
        // Null when the reply has no token field.
        return json.getString("token");
    }
}
