/*
 * Creates tasks through the base factory and stamps REST tasks with the current session header.
 */
package com.quarivik.pone.base.Net;

import com.quarivik.lxbase.net.TaskFactoryBase;
import com.quarivik.lxbase.net.task.RestTaskBase;
import com.quarivik.lxbase.net.task.TaskBase;
import com.quarivik.lxbase.net.task.TaskRequestListener;
import com.quarivik.tasks.HearStatus;

public class TaskFactory extends TaskFactoryBase
{
    /**
     * Set by HeartManager.updateSession; while null, tasks carry no session header.
     */
    public String Session = null;

    /**
     * Starts offline, so FileInfoManager lists only phone files until
     * HeartManager.updateHearStatus changes it.
     */
    public HearStatus hearStatus = HearStatus.Value_OffLine;

    @SuppressWarnings("unchecked")
    @Override
    public <T extends TaskBase>T createTask(Class<T> taskClass, TaskRequestListener taskRequestListener, Object... params)
    {
        // The header is read at creation time, so a session set later does not reach tasks already
        // built.
        T task = super.createTask(taskClass, taskRequestListener, params);

        if (task instanceof RestTaskBase)
        {
            if (Session != null)
            {
                RestTaskBase restTaskBase = (RestTaskBase) task;
                restTaskBase.getHeaderProperty().put("session", Session);
            }
        }

        return task;
    }
}
