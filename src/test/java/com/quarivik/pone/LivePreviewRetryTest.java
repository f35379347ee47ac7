package com.quarivik.pone;

import android.view.View;

import com.quarivik.pone.UI.Activity.MonitoringActivity;
import com.quarivik.standin.CameraStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import static com.quarivik.pone.TestCamera.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A preview that fails is made again up to three times, then the retry view shows. It stops
 * the camera, so it has a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewRetryTest
{
    @Test
    public void afterThreeRemakesTheRetryViewShowsAndRetryPlaysAgain() throws Exception
    {
        // See LiveTabTest: MainActivity animates without end while offline.
        ShadowChoreographer.setPaused(true);
        TestCamera.start(null);
        TestCamera.goOnline();
        ActivityController<MonitoringActivity> live = Robolectric.buildActivity(MonitoringActivity.class).setup();
        View loading = live.get().findViewById(R.id.loading);
        View retry = live.get().findViewById(R.id.retry);
        assertTrue(waitFor(() -> loading.getVisibility() == View.GONE, 20000));

        // Right after a heartbeat, so that the app is still online when the tab comes back.
        CameraStandIn camera = TestCamera.camera;
        int port = camera.getPort();
        int seenBefore = camera.requests().size();
        assertTrue(waitFor(() -> camera.requests().subList(seenBefore, camera.requests().size()).toString()
                .contains("GET /api/v1/camera/videography"), 10000));
        camera.stop();
        AtomicInteger tries = new AtomicInteger();
        try (ServerSocket broken = brokenPreview(port, tries))
        {
            live.pause().resume();
            assertEquals(View.VISIBLE, loading.getVisibility());
            assertTrue(waitFor(() -> retry.getVisibility() == View.VISIBLE, 30000));
            assertEquals(View.GONE, loading.getVisibility());
            // The first player and three made again.
            assertEquals(4, tries.get());
        }

        // The port may linger a while after the broken listener's connections (TIME_WAIT).
        for (long end = System.currentTimeMillis() + 90000; ; Thread.sleep(200))
        {
            try
            {
                camera.start(port);
                break;
            }
            catch (BindException e)
            {
                if (System.currentTimeMillis() > end)
                {
                    throw e;
                }
            }
        }
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertTrue(waitFor(() -> loading.getVisibility() == View.GONE, 20000));
        assertEquals(View.GONE, retry.getVisibility());
    }

    /**
     * Listens where the camera was and answers every request with status 0, which the stand-in
     * player reports as EncounteredError; counts the player's tries of the preview's host.
     */
    private static ServerSocket brokenPreview(int port, AtomicInteger tries) throws Exception
    {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", port));
        Thread thread = new Thread(() ->
        {
            while (!server.isClosed())
            {
                try (Socket socket = server.accept())
                {
                    String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1)).readLine();
                    if ("GET / HTTP/1.1".equals(line))
                    {
                        tries.incrementAndGet();
                    }
                    OutputStream out = socket.getOutputStream();
                    out.write("HTTP/1.1 000 Broken\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                catch (Exception e)
                {
                    // closed
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return server;
    }
}
