/*
 * Changes Wi-Fi settings with a PUT to peripheral/wifi whose "value" is a nested map of optional
 * ssid and pwd plus a one- or two-letter action code.
 */
package com.quarivik.tasks;

import com.quarivik.lxbase.net.enums.RestTaskType;

import java.util.HashMap;
import java.util.Map;

public class Task_setWifiInfo extends TaskBase {

    public Task_setWifiInfo(String SSID, String password, WiFiRebootValue wiFiRebootValue){
        Map<String, String> maps = new HashMap<>();
        // Null or empty credentials are left out of the map, so an action-only request such as a
        // plain reboot sends just "action".
        if(SSID!=null && !SSID.equals("")) {
            maps.put("ssid", SSID);
        }
        if(password!=null&& !password.equals("")){
            maps.put("pwd", password);
        }
        switch (wiFiRebootValue){
            case Value_set:
                maps.put("action", "s");
                break;
            case Value_reboot:
                maps.put("action", "r");
                break;
            case Value_setAndReboot:
                maps.put("action", "sr");
                break;
            default:
                break;
        }
        this.params.put("value", maps);
    }

    @Override
    public RestTaskType getSendMode() {
        return RestTaskType.Put;
    }

    @Override
    public String getUri() {
        return "peripheral" + "/" + "wifi";
    }
}
