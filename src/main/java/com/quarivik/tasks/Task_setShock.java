/*
 * Sets the emergency shock level with a PUT to functionality/emergency/shock, translating each
 * level into a numeric string in "value".
 */
package com.quarivik.tasks;

import com.quarivik.lxbase.net.enums.RestTaskType;

public class Task_setShock extends TaskBase {

    public Task_setShock(ShockValue shockValue){
        // Here the numbers rise with the level, the reverse of the G-sensor mapping: lower "3",
        // low "4", mid "5", high "7", higher "9"; other constants add no "value".
        switch (shockValue){
            case Value_lower:
                this.params.put("value", "3");
                break;
            case Value_low:
                this.params.put("value", "4");
                break;
            case Value_mid:
                this.params.put("value", "5");
                break;
            case Value_high:
                this.params.put("value", "7");
                break;
            case Value_higher:
                this.params.put("value", "9");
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
        return "functionality" + "/" + "emergency" + "/" + "shock";
    }
}
