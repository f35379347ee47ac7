/*
 * Callbacks that TaskBase runs through its Handler for success, error and timeout.
 */
package com.quarivik.lxbase.net.task;

public interface TaskRequestListener {

    public void onTaskRunFinished(TaskBase task);

    public void onTaskRunError(TaskBase task);

    public void onTaskRunTimeout(TaskBase task);
}
