/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package com.quarivik.pone;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE = "com.quarivik.pone.permission.JPUSH_MESSAGE";
    }
}
