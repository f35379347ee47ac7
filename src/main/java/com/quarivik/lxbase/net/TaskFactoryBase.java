/*
 * Creates task instances by reflection and attaches the request listener given with them.
 */
package com.quarivik.lxbase.net;

import android.util.Log;

import com.quarivik.lxbase.net.task.TaskBase;
import com.quarivik.lxbase.net.task.TaskRequestListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class TaskFactoryBase {

    private final String LOG_TAG = "TaskFactory";

    public TaskFactoryBase() {

    }

    /**
     * Builds a task through its public constructor whose parameter types exactly match the runtime
     * classes of params. Construction errors are only logged, and null is returned.
     */
    public <T extends TaskBase> T createTask(Class<T> taskCls, TaskRequestListener taskRequestListener, Object... params) {
        T task = null;
        Object classObj = null;
        // With no arguments, the no-argument constructor is used instead.
        if (params != null && params.length > 0) {
            try {
                Class[] args = new Class[params.length];
                for (int i = 0; i < params.length; i++) {
                    // Each element must be non-null, since its runtime class selects the
                    // constructor.
                    Class pCls = params[i].getClass();
                    // boxed types expose their primitive class through the static TYPE field
                    Field f = null;
                    try {
                        f = pCls.getDeclaredField("TYPE");
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }
                    if (f != null) {
                        // So params (5, "id") look for a constructor (int, String); one declared
                        // as (Integer, String) is not found.
                        args[i] = (Class) f.get(null);
                    } else {
                        args[i] = pCls;
                    }
                }
                // getConstructor finds only public constructors with exactly these types, so an
                // argument whose class is a subclass of the declared parameter type does not
                // match.
                Constructor<T> c = taskCls.getConstructor(args);
                classObj = c.newInstance(params);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "未找到匹配传参的构造函数");
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "生成任务类失败，InvocationTargetException");
            } catch (InstantiationException e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "生成任务类失败，InstantiationException");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "生成任务类失败，IllegalAccessException");
            }
        } else {
            try {
                classObj = taskCls.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "生成任务类失败，InstantiationException");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "生成任务类失败，IllegalAccessException");
            }
        }
        task = (T) classObj;
        if (task != null) {
            // The listener is set after construction, so it is still unset while the task's
            // constructor runs.
            task.listener = taskRequestListener;
        }

        return task;
    }

}
