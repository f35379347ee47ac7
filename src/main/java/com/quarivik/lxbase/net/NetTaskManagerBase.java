/*
 * Runs committed network tasks one at a time on a background thread and routes connection
 * callbacks back to the task they belong to. commitTask queues a task. Every 50 ms the worker
 * takes the head of the queue, opens one shared connection on first use, tags that connection with
 * the task and sends the task's data. The address comes from netAddressCreator, which must be set
 * beforehand. Tasks with a listener are also kept in a waiting list. For each success, failure or
 * timeout callback, connectListener asks taskMatcherBase for the waiting task, removes it from
 * both lists and hands it the outcome. The manager itself is the lock shared by commitTask,
 * interrupt and each worker pass.
 */
package com.quarivik.lxbase.net;

import android.util.Log;

import com.quarivik.lxbase.net.connect.ConnectBase;
import com.quarivik.lxbase.net.connect.ConnectListener;
import com.quarivik.lxbase.net.connect.HttpConnect;
import com.quarivik.lxbase.net.connect.RestConnect;
import com.quarivik.lxbase.net.enums.NetWorkMode;
import com.quarivik.lxbase.net.enums.ParserMode;
import com.quarivik.lxbase.net.parser.JSONParser;
import com.quarivik.lxbase.net.parser.ParserBase;
import com.quarivik.lxbase.net.parser.XMLParser;
import com.quarivik.lxbase.net.task.RestTaskBase;
import com.quarivik.lxbase.net.task.TaskBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 网络任务管理器
 */
public class NetTaskManagerBase {

    private final String LOG_TAG = "NetTaskManager";
    private final String TASK_PACKAGE_NAME = "com.quarivik.tasks";
    /**
     * Pause in milliseconds between worker passes; at most one task is sent per pass, so ten
     * single-run tasks need at least about 500 ms.
     */
    private final long BETWEEN_TASK_INTERVAL_TIME = 50;
    private boolean isQuit = false;
    public TaskFactoryBase taskFactory;
    private ConnectBase connect = null;
    public NetWorkMode netWorkMode;
    public ParserMode parserMode = ParserMode.JSON;
    public ParserBase parser;
    public NetAddressCreatorBase netAddressCreator;
    private Thread doTaskThead;
    private ArrayList<TaskBase> taskList;
    /**
     * Sent tasks that have a listener and still await a callback; the matcher searches only this
     * list.
     */
    private ArrayList<TaskBase> waitForResponseTaskList;
    public TaskMatcherBase taskMatcherBase;

    public NetTaskManagerBase(NetWorkMode netWorkMode) {
        this.netWorkMode = netWorkMode;
        this.taskFactory = new TaskFactoryBase();
        this.taskList = new ArrayList<>();
        this.waitForResponseTaskList = new ArrayList<>();
        this.taskMatcherBase = new TaskMatcherBase();
        doTaskThead = new Thread(new Runnable() {
            @Override
            public void run() {
                // Checked only between passes; close sets it and interrupts the sleep, and the
                // catch below falls through to this check, so the loop ends.
                while (!isQuit) {
                    tryRunTaskInList(taskList);
                    try {
                        Thread.sleep(BETWEEN_TASK_INTERVAL_TIME);
                    } catch (InterruptedException e) {
                        Log.e(LOG_TAG, "发送数据线程异常退出！");
                        e.printStackTrace();
                    }
                }
            }
        });
        // The field initializer runs before this body, so the switch sees JSON and builds a
        // JSONParser; assigning parserMode later does not rebuild parser.
        switch (parserMode) {
            case JSON:
                this.parser = new JSONParser();
                break;
            case XML:
                this.parser = new XMLParser();
                break;
            case CUSTOM:
                this.parser = null;
                break;
        }
        // Started last, so the first pass never runs on unset lists.
        doTaskThead.start();
    }

    public void close() {
        isQuit = true;
        if (doTaskThead != null && doTaskThead.isAlive()) {
            doTaskThead.interrupt();
            doTaskThead = null;
        }

        if (connect != null) {
            connect.disConnect();
            connect = null;
        }
    }

    public synchronized void commitTask(TaskBase task) {
        // Tasks run in commit order. A null entry is dropped when it reaches the head. The lock is
        // the worker's, so a commit waits while a pass is running.
        taskList.add(task);
    }

    /**
     * Drops every queued and waiting task but keeps the connection; a callback that arrives later
     * for a dropped task finds no match and is only logged.
     */
    public synchronized void interrupt() {
        this.taskList.clear();
        waitForResponseTaskList.clear();
    }

    /**
     * Returns null for any mode other than Http or REST.
     */
    private ConnectBase createConnect() {
        ConnectBase connect = null;
        switch (netWorkMode) {
            case Http:
                connect = new HttpConnect(connectListener);
                break;
            case REST:
                connect = new RestConnect(connectListener);
                break;
            default:
                Log.e(LOG_TAG, "创建连接失败");
                break;
        }
        return connect;
    }

    private synchronized void tryRunTaskInList(ArrayList<TaskBase> taskList) {
        long now = System.currentTimeMillis();
        if (taskList.size() > 0) {
            TaskBase task = taskList.get(0);
            // Null entries at the head are removed until a task appears; an all-null queue ends
            // empty and the pass returns.
            while (task == null) {
                taskList.remove(0);
                if (taskList.size() > 0) {
                    task = taskList.get(0);
                } else {
                    return;
                }
            }

            // The connection is made on first use and reused for later tasks, so only the task at
            // the head at that moment decides the address; a new one is made only after the field
            // becomes null.
            if (connect == null) {
                if (netAddressCreator == null) {
                    Log.e(LOG_TAG, "地址构造器为null");
                    // The task stays queued, so every pass retries until an address creator is
                    // set.
                    return;
                }
                String uri = netAddressCreator.getAddress(task);
                ConnectBase connect = createConnect();
                connect.connect(uri);
                this.connect = connect;
            }
            // The tag lets the callbacks and the matcher find this task again by identity.
            connect.tag = task;
            // willSend can veto the send; a vetoed task is removed from the queue without being
            // sent.
            if (task.willSend(connect)) {
                // The contains check keeps a repeated task from being added to the waiting list
                // twice.
                if (task.listener != null && !waitForResponseTaskList.contains(task)) {
                    waitForResponseTaskList.add(task);
                }
                // The task stays at the head and is sent again on each pass until its count runs
                // out. With repeatRunTimes 2, the first pass leaves 1 and keeps the task; the
                // second leaves 0 and removes it. A matching callback can remove it earlier.
                task.repeatRunTimes--;
                if (task.repeatRunTimes <= 0) {
                    taskList.remove(task);
                }
                // On a REST connection only RestTaskBase tasks are sent, with their header
                // properties; the return skips the plain send below.
                if (connect instanceof RestConnect) {
                    if (task instanceof RestTaskBase) {
                        ((RestConnect) connect).send(task.getNetData(), ((RestTaskBase) task).getHeaderProperty());
                        connect = task.didSendFinished(connect);
                    }
                    return;
                }
                connect.send(task.getNetData());
                // The task chooses the connection for the next pass; if it returns null, the next
                // pass opens a new connection for its head task.
                connect = task.didSendFinished(connect);
            } else {
                taskList.remove(task);
            }

        }
    }

    private ConnectListener connectListener = new ConnectListener() {
        @Override
        public void onConnectSucceed(ConnectBase conn, Object tag) {
            Log.i(LOG_TAG, "发送请求成功：" + tag);
        }

        @Override
        public void onConnectFaild(ConnectBase conn, Object tag) {
            Log.e(LOG_TAG, "发送请求失败：(" + tag + ")");
            if (taskMatcherBase != null) {
                // A failure carries no response, so null goes to the matcher; removing the task
                // from the queue also stops further repeats.
                TaskBase task = taskMatcherBase.matchTask(waitForResponseTaskList, tag, null);
                if (task != null) {
                    waitForResponseTaskList.remove(task);
                    if (taskList.contains(task)) {
                        taskList.remove(task);
                    }
                    task.handleTaskError(conn);
                } else {
                    Log.e(LOG_TAG, "返回的数据未匹配到任务！");
                }
            }
        }

        @Override
        public void onConnectReceived(ConnectBase conn, String data, Object tag) {
            Log.i(LOG_TAG, "接收数据成功：（" + tag + ")" + data);
            Map<String, Object> result = null;
            // Null or empty data skips parsing, and the task then receives a null result.
            if (data != null && data.length() != 0) {
                try {
                    result = parser.netParamToData(data);
                    if (conn instanceof RestConnect) {
                        RestConnect restConnect = (RestConnect) conn;
                        // The first value of each response header is merged in and overwrites a
                        // parsed key of the same name.
                        Map<String, List<String>> header = restConnect.getResponsePropertys();
                        Iterator<String> it = header.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            List<String> value = header.get(key);
                            if (value.size() > 0) {
                                result.put(key, value.get(0));
                            }
                        }
                    }
                } catch (Exception e) {
                    // result is still null only when parsing itself threw; if a later step threw,
                    // the parsed map is replaced without a log. Either way the task gets a map
                    // holding the raw text under originData.
                    if (result == null) {
                        Log.e(LOG_TAG, "数据解析失败！：" + data);
                    }
                    result = new HashMap<>();
                    result.put("originData", data);
                }
            }
            if (taskMatcherBase != null) {
                // The result is passed so that a matcher subclass can match on the response; the
                // base matcher uses only the tag.
                TaskBase task = taskMatcherBase.matchTask(waitForResponseTaskList, tag, result);
                if (task != null) {
                    waitForResponseTaskList.remove(task);
                    if (taskList.contains(task)) {
                        taskList.remove(task);
                    }
                    task.handleTaskResult(result);
                } else {
                    Log.e(LOG_TAG, "返回的数据未匹配到任务！");
                }
            } else {
                Log.e(LOG_TAG, "任务匹配器为能为NULL");
            }
        }

        @Override
        public void onConnectSendTimeout(ConnectBase conn, Object tag) {
            Log.e(LOG_TAG, "发送请求超时（：" + tag + ")");

            if (taskMatcherBase != null) {
                // Handled like a failure, except that the task gets handleTaskTimeout.
                TaskBase task = taskMatcherBase.matchTask(waitForResponseTaskList, tag, null);
                if (task != null) {
                    waitForResponseTaskList.remove(task);
                    if (taskList.contains(task)) {
                        taskList.remove(task);
                    }
                    task.handleTaskTimeout(conn);
                } else {
                    Log.e(LOG_TAG, "返回的数据未匹配到任务！");
                }
            }
        }
    };

}
