/*
 * Shared test that a reply's "value" is exactly the lower-case string "on".
 */
package com.quarivik.tasks;

import java.util.Map;

public class TaskUtil {

    public static boolean checkValueEnable(Map<String, Object> result) {
        return result.get("value").toString().equals("on");
    }
}
