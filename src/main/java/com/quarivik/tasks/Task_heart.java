/*
 * Heartbeat request built on the emergency-status task: a successful reply records its Session and
 * reports the heart status as on or off from the inherited isEmergencyEnable flag, while a failed
 * REST call either keeps the Session sent back in the response headers or clears the stored
 * session and reports offline.
 */
package com.quarivik.tasks;

import com.quarivik.lxbase.net.connect.ConnectBase;
import com.quarivik.lxbase.net.connect.RestConnect;
import com.quarivik.pone.base.Net.HeartManager;

import java.util.Map;

public class Task_heart extends Task_getEmergency {
    public String Session = "";

    public Task_heart(){
        this.repeatRunTimes = 0;
    }

    @Override
    public void handleTaskResult(Map<String, Object> result) {
        // A null result, or one without "Session", is ignored entirely, so the parent handler does
        // not run for it.
        if(result!=null) {
            if(result.get("Session")!=null) {
                Session = result.get("Session").toString();
                super.handleTaskResult(result);
                if (isEmergencyEnable) {
                    HeartManager.getInstance().updateHearStatus(HearStatus.Value_On);
                } else {
                    HeartManager.getInstance().updateHearStatus(HearStatus.Value_Off);
                }
            }
        }
    }

    @Override
    public void handleTaskError(ConnectBase connect) {
        if(connect instanceof RestConnect){
            RestConnect r = (RestConnect) connect;
            if(r!=null&&r.getResponsePropertys().get("Session")!=null&&r.getResponsePropertys().get("Session").size()>0) {
                Session = r.getResponsePropertys().get("Session").get(0);
            }else {
                HeartManager.getInstance().updateSession("");
                HeartManager.getInstance().updateHearStatus(HearStatus.Value_OffLine);
            }
        }

        super.handleTaskError(connect);
    }
}
