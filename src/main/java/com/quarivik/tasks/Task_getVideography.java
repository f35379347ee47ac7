/*
 * Reads the camera's videography switch and sets isVideographyEnable to true only when the
 * result's "value" text is exactly "on"; any other text gives false.
 */
package com.quarivik.tasks;

import java.util.Map;

public class Task_getVideography extends TaskBase {
    public boolean isVideographyEnable;

    @Override
    public String getUri() {
        return "camera" + "/" + "videography";
    }

    private boolean checkVideographyEnable(Map<String, Object> result){
        boolean isEnable = false;
        String value = result.get("value").toString();
        // The match is case-sensitive, so "ON" reads as off.
        if(value.equals("on"))
        {
            isEnable = true;
        }

        return isEnable;
    }

    @Override
    public void handleTaskResult(Map<String, Object> result) {
        isVideographyEnable = checkVideographyEnable(result);

        super.handleTaskResult(result);
    }
}
