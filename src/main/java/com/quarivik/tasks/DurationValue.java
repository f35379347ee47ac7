/*
 * Duration settings from one to five minutes, with Value_Unknown for any other reply.
 */
package com.quarivik.tasks;

public enum DurationValue {
    Value_1min,
    Value_2min,
    Value_3min,
    Value_4min,
    Value_5min,
    Value_Unknown
}
