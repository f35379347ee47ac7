package com.quarivik.pone;

import com.quarivik.lxbase.net.task.TaskBase;
import com.quarivik.lxbase.net.task.TaskRequestListener;
import com.quarivik.pone.base.Net.HeartManager;
import com.quarivik.pone.base.Net.NetTaskManager;
import com.quarivik.pone.base.Net.TaskFactory;
import com.quarivik.standin.CameraStandIn;
import com.quarivik.tasks.ResolutionValue;
import com.quarivik.tasks.Task_getResolution;
import com.quarivik.tasks.Task_getVideoFileInfo;
import com.quarivik.tasks.Task_getVolume;
import com.quarivik.tasks.Task_setVolume;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The network core's rules that every job rests on, through the app's NetTaskManager against the
 * stand-in camera. The heartbeat is not started, so the camera sees only these tests' requests.
 */
@RunWith(RobolectricTestRunner.class)
public class NetCoreTest
{
    private CameraStandIn camera;

    @Before
    public void setUp() throws Exception
    {
        camera = TestCamera.start(null);
        // As WIFIReceiver does on joining the camera's Wi-Fi: HeartManager is made on the main
        // thread before any reply hands it a session.
        HeartManager.getInstance();
    }

    @Test
    public void aReplyIsParsedAndHandedToItsTasksListener() throws Exception
    {
        Outcome outcome = commit(Task_getResolution.class);
        assertTrue(TestCamera.waitFor(() -> outcome.finished != null, 10000));
        assertEquals(ResolutionValue.Value_1080p30, ((Task_getResolution) outcome.finished).resolutionValue);
        assertNull(outcome.error);
    }

    @Test
    public void aNon200ReplyGoesToOnTaskRunErrorOnceWithoutRepeats() throws Exception
    {
        Outcome outcome = commit(Task_getVideoFileInfo.class, "missing.mp4");
        assertTrue(TestCamera.waitFor(() -> outcome.error != null, 10000));
        TestCamera.waitFor(() -> false, 500);     // a repeat would follow 50 ms later
        assertNull(outcome.finished);
        assertEquals(1, paths("/api/v1/files/missing.mp4").size());
    }

    @Test
    public void aRequestTheCameraDoesNotAnswerGoesToOnTaskRunError() throws Exception
    {
        // As when the camera is switched off: nothing listens at its address.
        int port = camera.getPort();
        camera.stop();
        try
        {
            Outcome outcome = commit(Task_getResolution.class);
            assertTrue(TestCamera.waitFor(() -> outcome.error != null, 10000));
            assertNull(outcome.finished);
        }
        finally
        {
            camera.start(port);
        }
    }

    @Test
    public void aSessionInAReplyRidesOnTheNextRequest() throws Exception
    {
        // As after the camera was lost: the heartbeat's error clears the session.
        HeartManager.getInstance().updateSession("");
        Outcome first = commit(Task_getResolution.class);
        assertTrue(TestCamera.waitFor(() -> first.finished != null, 10000));
        assertEquals(camera.getSession(), ((TaskFactory) NetTaskManager.getInstance().taskFactory).Session);
        Outcome second = commit(Task_getVolume.class);
        assertTrue(TestCamera.waitFor(() -> second.finished != null, 10000));

        List<CameraStandIn.Request> resolution = paths("/api/v1/camera/resolution");
        List<CameraStandIn.Request> volume = paths("/api/v1/camera/volume");
        assertNull(resolution.get(resolution.size() - 1).session);
        assertEquals(camera.getSession(), volume.get(volume.size() - 1).session);
    }

    @Test
    public void aBoxedArgumentChoosesTheTasksPrimitiveConstructor() throws Exception
    {
        // Task_setVolume has only Task_setVolume(int); the Integer given must find it.
        Outcome set = commit(Task_setVolume.class, Integer.valueOf(30));
        assertTrue(TestCamera.waitFor(() -> set.finished != null, 10000));
        Outcome get = commit(Task_getVolume.class);
        assertTrue(TestCamera.waitFor(() -> get.finished != null, 10000));
        assertEquals(30, ((Task_getVolume) get.finished).volumeValue);
    }

    private static Outcome commit(Class<?> task, Object... params)
    {
        Outcome outcome = new Outcome();
        NetTaskManager.getInstance().commitTask(task, outcome, params);
        return outcome;
    }

    private List<CameraStandIn.Request> paths(String path)
    {
        return camera.requests().stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
    }

    /** Records what the task's listener was handed. */
    private static class Outcome implements TaskRequestListener
    {
        TaskBase finished;
        TaskBase error;

        @Override
        public void onTaskRunFinished(TaskBase task)
        {
            finished = task;
        }

        @Override
        public void onTaskRunError(TaskBase task)
        {
            error = task;
        }

        @Override
        public void onTaskRunTimeout(TaskBase task)
        {
        }
    }
}
