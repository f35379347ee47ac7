/*
 * Reads the camera volume from camera/volume, parsing the result's "value" as a decimal integer
 * into volumeValue; the max and min fields are not filled by this class.
 */
package com.quarivik.tasks;

import java.util.Map;

public class Task_getVolume extends TaskBase {
    public int volumeValue;
    public String volumeMaxValue;
    public String volumeMinValue;

    @Override
    public String getUri() {
        return "camera" + "/" + "volume";
    }

    @Override
    public void handleTaskResult(Map<String, Object> result) {
        volumeValue = Integer.parseInt(result.get("value").toString());
        super.handleTaskResult(result);
    }
}
