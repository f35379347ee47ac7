/*
 * Holds the one REST-mode task manager, wired to this package's address creator and task factory,
 * and submits tasks by class.
 */
package com.quarivik.pone.base.Net;

import com.quarivik.lxbase.net.NetTaskManagerBase;
import com.quarivik.lxbase.net.enums.NetWorkMode;
import com.quarivik.lxbase.net.task.TaskRequestListener;

public class NetTaskManager extends NetTaskManagerBase
{
    private static NetTaskManager instance = null;

    public NetTaskManager(NetWorkMode inNetWorkMode)
    {
        super(inNetWorkMode);
    }

    /**
     * HeartManager and FileInfoManager cast taskFactory to TaskFactory, which only holds because
     * the first call installs one here.
     */
    public static NetTaskManager getInstance()
    {
        if (null == instance)
        {
            instance = new NetTaskManager(NetWorkMode.REST);
            instance.netAddressCreator = new NetAddressCreator();
            instance.taskFactory = new TaskFactory();
        }

        return instance;
    }

    /**
     * Building through the factory lets it attach the session header before the base class runs
     * the task.
     */
    public void commitTask(Class taskClass, TaskRequestListener taskRequestListener, Object... params)
    {
        super.commitTask(taskFactory.createTask(taskClass, taskRequestListener, params));
    }
}
