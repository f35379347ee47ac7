/*
 * Plain HTTP task that sends a map whose single key "tel" holds the constructor argument. It
 * stores the reply's "message" text before base handling.
 */
package com.quarivik.tasks;

import com.quarivik.lxbase.net.task.HttpTaskBase;

import java.util.HashMap;
import java.util.Map;

public class Task_Test extends HttpTaskBase {
    private String testMsg;
    private String testResonseMsg;
    public Task_Test(String testMsg){
        this.testMsg = testMsg;
    }
    @Override
    public Object getNetData() {
        HashMap<String,String> stringHashMap = new HashMap<>();
        stringHashMap.put("tel",testMsg);
        return stringHashMap;
    }
    public void handleTaskResult(Map<String, Object> result){
        testResonseMsg = result.get("message").toString();
        super.handleTaskResult(result);
    }
}
