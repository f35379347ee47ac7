package com.quarivik.tasks;

/**
 * Each comment gives the action code that Task_setWifiInfo sends.
 */
public enum WiFiRebootValue {
    Value_set,//s
    Value_reboot,//r
    Value_setAndReboot//sr
}
