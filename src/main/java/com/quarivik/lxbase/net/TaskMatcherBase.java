/*
 * Finds the task that a callback refers to: the tag itself when it is a task still waiting,
 * otherwise null; the response is ignored.
 */
package com.quarivik.lxbase.net;

import com.quarivik.lxbase.net.task.TaskBase;

import java.util.List;
import java.util.Map;

public class TaskMatcherBase {

    public TaskBase matchTask(List<TaskBase> waittingTaskList, Object tag, Map<String, Object> response) {
        TaskBase task = null;
        if (tag instanceof TaskBase && waittingTaskList.contains(tag)) {
            task = (TaskBase) tag;
        }
        return task;
    }
}
