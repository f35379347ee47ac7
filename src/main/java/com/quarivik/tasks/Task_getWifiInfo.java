/*
 * Reads the Wi-Fi settings from peripheral/wifi, expecting "value" to be a map whose "ssid" and
 * "pwd" entries become SSID and password; an absent key leaves that field null.
 */
package com.quarivik.tasks;

import java.util.Map;

public class Task_getWifiInfo extends TaskBase {
    public String SSID;
    public String password;

    @Override
    public String getUri() {
        return "peripheral" + "/" + "wifi";
    }

    @Override
    public void handleTaskResult(Map<String, Object> result) {
        Map<String, String> value = (Map<String, String>) result.get("value");
        this.SSID = value.get("ssid");
        this.password = value.get("pwd");
        super.handleTaskResult(result);
    }
}
