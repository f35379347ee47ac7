/*
 * Common base for the REST tasks here. It refuses non-REST connections and encodes any params as
 * JSON for the request. Before handing a reply to the base handler, it copies a "Session" entry
 * into HeartManager.
 */
package com.quarivik.tasks;

import com.quarivik.lxbase.net.connect.ConnectBase;
import com.quarivik.lxbase.net.connect.RestConnect;
import com.quarivik.lxbase.net.parser.JSONParser;
import com.quarivik.lxbase.net.task.RestTaskBase;
import com.quarivik.pone.base.Net.HeartManager;

import java.util.Map;

public class TaskBase extends RestTaskBase{
    private final String LOG_TAG = "Task";
    @Override
    public void handleTaskResult(Map<String, Object> result) {
        if (null != result
                && null != result.keySet()
                && result.keySet().contains("Session")){
            String sessionId = result.get("Session").toString();
            HeartManager.getInstance().updateSession(sessionId);
        }
        super.handleTaskResult(result);

    }

    @Override
    public boolean willSend(ConnectBase connect) {
        super.willSend(connect);
        // A connection that is not a RestConnect is refused outright; otherwise the base class
        // decides.
        if (!(connect instanceof RestConnect)){
            return false;
        }
        return super.willSend(connect);
    }

    @Override
    public Object getNetData() {
        // A null or empty params map gives null instead of being encoded.
        if (null != params
                && params.size() > 0) {
            JSONParser jsonParser = new JSONParser();
            return jsonParser.dataToNetParam(params);
        }
        return null;
    }
}
