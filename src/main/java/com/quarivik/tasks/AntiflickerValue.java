/*
 * Anti-flicker settings: 50 Hz, 60 Hz, or Value_Unknown for any unrecognised reply.
 */
package com.quarivik.tasks;

public enum  AntiflickerValue {
    Value_50Hz,
    Value_60Hz,
    Value_Unknown
}
