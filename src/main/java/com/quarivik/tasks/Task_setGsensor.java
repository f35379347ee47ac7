/*
 * Sets the emergency G-sensor level with a PUT to functionality/emergency/gsensor, translating
 * each level into a numeric string in "value".
 */
package com.quarivik.tasks;

import com.quarivik.lxbase.net.enums.RestTaskType;

public class Task_setGsensor extends TaskBase {

    public Task_setGsensor(GsensorValue gsensorValue){
        // The numbers fall as the level rises: lower sends "7", low "5", mid "4", high "3" and
        // higher "1"; any other constant puts no "value" at all.
        switch (gsensorValue){
            case Value_low:
                this.params.put("value", "5");
                break;
            case Value_mid:
                this.params.put("value", "4");
                break;
            case Value_high:
                this.params.put("value", "3");
                break;
            case Value_higher:
                this.params.put("value", "1");
                break;
            case Value_lower:
                this.params.put("value", "7");
                break;
            default:
                break;
        }
    }

    @Override
    public RestTaskType getSendMode() {
        return RestTaskType.Put;
    }

    @Override
    public String getUri() {
        return "functionality" + "/" + "emergency" + "/" + "gsensor";
    }
}
