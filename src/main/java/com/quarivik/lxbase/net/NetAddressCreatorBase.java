/*
 * Abstract source of the server address and port that a task's data is sent to, chosen per task.
 */
package com.quarivik.lxbase.net;

import com.quarivik.lxbase.net.task.TaskBase;

/**
 * 发送数据服务器地址和端口创建器（根据任务类型不同发往不同的服务器）
 */
public abstract class NetAddressCreatorBase{

    abstract public String getAddress(TaskBase task);

    abstract public int getPort(TaskBase task);
}
