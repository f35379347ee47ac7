/*
 * Resolution choices 1080p30 and 720p30, with Value_Unknown for any other reply.
 */
package com.quarivik.tasks;

public enum  ResolutionValue {
    Value_1080p30,
    Value_720p30,
    Value_Unknown
}
