package com.quarivik.pone;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.quarivik.pone.UI.Activity.MainActivity;
import com.quarivik.pone.base.Net.NetTaskManager;
import com.quarivik.pone.base.Net.TaskFactory;
import com.quarivik.standin.CameraStandIn;
import com.quarivik.tasks.HearStatus;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in camera for tests and the start, and the simulated phone on its Wi-Fi. One camera
 * per JVM: Constant reads the camera's address once, when it loads, so start() must run before
 * the app's classes are touched.
 */
public final class TestCamera
{
    public static final String SSID = "P_ONE_STANDIN";
    public static CameraStandIn camera;
    public static File folder;

    public static synchronized CameraStandIn start(File sample) throws IOException
    {
        if (camera == null)
        {
            folder = Files.createTempDirectory("camera").toFile();
            if (sample != null)
            {
                copy(sample.toPath(), folder.toPath());
            }
            camera = CameraStandIn.start(folder, 0);
            System.setProperty("pone.camera", "127.0.0.1:" + camera.getPort());
            System.setProperty("pone.chat", "127.0.0.1:" + camera.getPort());
        }
        return camera;
    }

    /** Puts the phone on the camera's Wi-Fi and sends the broadcast the app listens for. */
    public static void joinWifi(Context... contexts)
    {
        for (Context context : contexts)
        {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(SSID);
            shadowOf(info).setNetworkId(7);
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            shadowOf(wifiManager).setConnectionInfo(info);
            shadowOf(wifiManager).setScanResults(Collections.singletonList(
                    ShadowScanResult.newInstance(SSID, "02:00:00:00:00:07", "[ESS]", -40, 2437)));
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
            shadowOf(cm).setActiveNetworkInfo(wifi);
        }
        contexts[0].sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Starts MainActivity as the launcher does, puts the phone on the camera's Wi-Fi and waits
     * until the heartbeat has brought the app online.
     */
    public static MainActivity goOnline() throws Exception
    {
        start(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        joinWifi(main, main.getApplicationContext());
        TaskFactory factory = (TaskFactory) NetTaskManager.getInstance().taskFactory;
        if (!waitFor(() -> factory.hearStatus != HearStatus.Value_OffLine, 15000))
        {
            throw new AssertionError("the app did not go online");
        }
        return main;
    }

    /** Runs the main looper (its clock too) until the condition holds; false on time-out. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean())
            {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private static void copy(Path from, Path to) throws IOException
    {
        try (var files = Files.walk(from))
        {
            for (Path p : (Iterable<Path>) files::iterator)
            {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p))
                {
                    Files.createDirectories(target);
                }
                else
                {
                    Files.copy(p, target);
                }
            }
        }
    }
}
