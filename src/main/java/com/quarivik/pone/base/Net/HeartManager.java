/*
 * Sends a heartbeat to the camera by committing a Task_heart every HEART_TIME milliseconds, and
 * stores the session and status that later tasks use. start() hands heartRunnable to a
 * single-thread executor, whose thread prepares a looper, installs the handler, schedules the
 * timer and then loops for good. Timer ticks only post message 1, so each task is committed from
 * that looper thread.
 */
package com.quarivik.pone.base.Net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.quarivik.lxbase.net.task.TaskBase;
import com.quarivik.lxbase.net.task.TaskRequestListener;
import com.quarivik.tasks.HearStatus;
import com.quarivik.tasks.Task_heart;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HeartManager
{
    /**
     * Heartbeat period in milliseconds: 5000 gives one Task_heart every 5 seconds after the first.
     */
    private final int HEART_TIME = 5000;
    private static HeartManager _instance;

    public static HeartManager getInstance()
    {
        if (null == _instance)
        {
            _instance = new HeartManager();
        }

        return _instance;
    }

    TimerTask heartTimerTask;
    Timer heartTimer;

    public HeartManager()
    {
        heartTimer = new Timer();
        // Runs on the Timer's thread, which has no looper, so it only hands message code 1 to
        // whichever handler is current.
        heartTimerTask = new TimerTask()
        {
            public void run()
            {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };

        // Handler() binds to the calling thread's looper, so the constructor and the first
        // getInstance() call must run on a thread that has one, such as the main thread.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
            }
        };

        heartExecutor = Executors.newSingleThreadExecutor();
        heartRunnable = new Runnable()
        {
            public void run()
            {
                // A second start() queues this runnable behind the endless loop of the executor's
                // only thread, so it never runs.
                Looper.prepare();
                // Replaces the constructor's handler before the timer starts, so every timer
                // message, the first included, is handled on this looper thread.
                handler = new Handler()
                {
                    public void handleMessage(android.os.Message msg)
                    {
                        if (msg.what == 1)  //发送心跳包
                        {
                            NetTaskManager.getInstance().commitTask(Task_heart.class, new TaskRequestListener()
                            {
                                @Override
                                public void onTaskRunFinished(TaskBase taskBase)
                                {
                                }

                                @Override
                                public void onTaskRunTimeout(TaskBase taskBase)
                                {
                                    Log.e("Heart Info", "Timeout");
                                }

                                @Override
                                public void onTaskRunError(TaskBase taskBase)
                                {
                                    Log.e("Heart Info", "Error");
                                }
                            });
                        }
                        super.handleMessage(msg);
                    }
                };
                // Delay 0 sends the first heartbeat at once; Timer.schedule is fixed-delay, so a
                // late tick pushes the later ones back.
                heartTimer.schedule(heartTimerTask, 0, HEART_TIME);
                Looper.loop();
            }
        };
    }

    /**
     * Volatile because it is written on the executor thread and read on the Timer thread.
     */
    private volatile Handler handler;
    private ExecutorService heartExecutor;
    private Runnable heartRunnable;

    public void start()
    {
        heartExecutor.execute(heartRunnable);
    }

    public void stop()
    {
    }


    /**
     * The cast holds because NetTaskManager.getInstance() installs a TaskFactory; the session then
     * goes out as a header on REST tasks created afterwards.
     */
    public void updateSession(String session)
    {
        TaskFactory taskFactory = (TaskFactory)NetTaskManager.getInstance().taskFactory;
        taskFactory.Session = session;
        Log.i("Heart Info", "Session:" + session);
    }

    /**
     * FileInfoManager reads this status to choose between listing phone files only (offline) and
     * asking the camera.
     */
    public void updateHearStatus(HearStatus hearStatus)
    {
        TaskFactory taskFactory = (TaskFactory)NetTaskManager.getInstance().taskFactory;
        taskFactory.hearStatus = hearStatus;
        Log.w("Heart Info", "Hear Status:" + hearStatus);
    }
}
