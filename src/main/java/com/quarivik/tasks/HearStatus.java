/*
 * Three states: on, off, and offline, the last kept apart from plain off.
 */
package com.quarivik.tasks;

public enum HearStatus {
    Value_On,
    Value_Off,
    Value_OffLine
}
