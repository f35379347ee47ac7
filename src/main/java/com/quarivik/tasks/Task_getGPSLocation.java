/*
 * Reads the current GPS location and copies longitude, latitude and speed from the nested "value"
 * map.
 */
package com.quarivik.tasks;

import java.util.Map;

public class Task_getGPSLocation extends TaskBase {
    public double longitude ;
    public double latitude ;
    public double speed ;
    public Task_getGPSLocation(){

    }

    @Override
    public String getUri() {
        return TaskUriDefine.URI_LOCATION;
    }

    @Override
    public void handleTaskResult(Map<String, Object> result){
        Map<String, Object> location  = (Map<String, Object>)result.get("value");
        // Each field must arrive as a Double so the cast and unboxing succeed; a missing key
        // cannot be unboxed.
        longitude = (Double) location.get("longitude");
        latitude= (Double) location.get("latitude");
        speed = (Double) location.get("speed");
        super.handleTaskResult(result);
    }
}
