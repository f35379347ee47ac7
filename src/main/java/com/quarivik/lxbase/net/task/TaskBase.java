/*
 * Holds a request's parameters and settings and reports its outcome to a TaskRequestListener. The
 * success, error and timeout handlers each post a message that carries the task to an internal
 * Handler. That Handler's handleMessage then calls the matching listener method. willSend and
 * didSendFinished are hooks around sending that subclasses override. The listener must be set
 * before any outcome is reported.
 */
package com.quarivik.lxbase.net.task;

import android.os.Handler;
import android.os.Message;

import com.quarivik.lxbase.net.connect.ConnectBase;

import java.util.HashMap;
import java.util.Map;

/**
 * 类名：请求任务基类
 */
public class TaskBase {

    /**
     * Message codes that tell handleMessage which listener callback to run.
     */
    private final int HANDLER_MSG_TIMEOUT = 100;
    private final int HANDLER_MSG_ERROR = 101;
    private final int HANDLER_MSG_SUCCESS = 102;

    public Object tag;      //带入的数据。适用于需要传值的异步操作。
    public Map<String, Object> params;  //请求的参数集合
    public boolean isWaitForResponse = true;    //是否等待回复
    public int repeatRunTimes = 3;              //超时尝试次数设置。默认尝试三次

    public TaskRequestListener listener;

    public TaskBase() {
        params = new HashMap<String, Object>();
    }

    /**
     * Returns the params map itself, so changes made by the caller affect the task.
     */
    public Object getNetData() {
        return params;
    }

    /**
     * 任务实现的方法
     */
    public Map<String, Object> getResult() {
        return null;
    }

    /**
     * 任务结果处理
     *
     * @param result 结果数据
     */
    public void handleTaskResult(Map<String, Object> result) {
        // The result argument is not attached; the message carries only the task, and listeners
        // read data from it.
        Message msg = new Message();
        msg.what = HANDLER_MSG_SUCCESS;
        msg.obj = this;
        handler.sendMessage(msg);
    }

    /**
     * 任务发生错误
     */
    public void handleTaskError(ConnectBase connect) {
        Message msg = new Message();
        msg.what = HANDLER_MSG_ERROR;
        msg.obj = this;
        handler.sendMessage(msg);
    }

    /**
     * 任务超时
     */
    public void handleTaskTimeout(ConnectBase connect) {
        Message msg = new Message();
        msg.what = HANDLER_MSG_TIMEOUT;
        msg.obj = this;
        handler.sendMessage(msg);
    }

    /**
     * 任务发送前，可进行前置动作
     *
     * @param connect
     */
    public boolean willSend(ConnectBase connect) {
        return true;
    }

    /**
     * 任务发送后，可进行后置动作
     *
     * @param connect
     */
    public ConnectBase didSendFinished(ConnectBase connect) {
        return connect;
    }


    /**
     * Built when the task is constructed, so it binds to that thread's Looper and every callback
     * runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_MSG_TIMEOUT:
                    if (msg.obj != null) {
                        TaskBase task = (TaskBase) msg.obj;
                        // A null listener makes this throw NullPointerException on the Handler's
                        // thread.
                        task.listener.onTaskRunTimeout(task);
                    }
                    break;
                case HANDLER_MSG_ERROR:
                    if (msg.obj != null) {
                        TaskBase task = (TaskBase) msg.obj;
                        task.listener.onTaskRunError(task);
                    }
                    break;
                case HANDLER_MSG_SUCCESS:
                    if (msg.obj != null) {
                        TaskBase task = (TaskBase) msg.obj;
                        task.listener.onTaskRunFinished(task);
                    }
                    break;
            }
        }
    };
}
