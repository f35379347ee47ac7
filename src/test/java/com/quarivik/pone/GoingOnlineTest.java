/*
 * Checks that once MainActivity is online with the camera, the session the camera issued reaches
 * the task factory, the Setting button becomes enabled, and later heartbeat requests carry that
 * session.
 */
package com.quarivik.pone;

import com.quarivik.pone.UI.Activity.MainActivity;
import com.quarivik.pone.base.Net.NetTaskManager;
import com.quarivik.pone.base.Net.TaskFactory;
import com.quarivik.standin.CameraStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GoingOnlineTest
{
    @Test
    public void onTheCameraWifiTheHeartbeatCarriesTheSessionAndEnablesSettings() throws Exception
    {
        MainActivity main = TestCamera.goOnline();
        CameraStandIn camera = TestCamera.camera;
        TaskFactory factory = (TaskFactory) NetTaskManager.getInstance().taskFactory;
        assertTrue(TestCamera.waitFor(() -> camera.getSession().equals(factory.Session), 10000));
        assertTrue(TestCamera.waitFor(() -> main.findViewById(R.id.main_btn_setting).isEnabled(), 5000));
        // Counts the requests so far, then waits for at least one more, which is taken as the next
        // heartbeat.
        int before = camera.requests().size();
        assertTrue(TestCamera.waitFor(() -> camera.requests().size() > before, 8000));
        // The newest request must be the videography call, made with the camera's current session.
        CameraStandIn.Request beat = camera.requests().get(camera.requests().size() - 1);
        assertEquals("/api/v1/camera/videography", beat.path);
        assertEquals(camera.getSession(), beat.session);
    }
}
