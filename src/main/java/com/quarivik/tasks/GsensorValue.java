/*
 * Five ordered G-sensor levels, lower to higher, plus Value_Unknown for unmatched replies.
 */
package com.quarivik.tasks;

public enum GsensorValue {
    Value_lower,
    Value_low,
    Value_mid,
    Value_high,
    Value_higher,
    Value_Unknown
}
