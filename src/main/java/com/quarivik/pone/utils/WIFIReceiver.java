package com.quarivik.pone.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quarivik.pone.base.Net.HeartManager;
import com.quarivik.pone.constant.Constant;

/**
 * Registered by MainActivity for Wi-Fi and connectivity changes. Once the phone is on the camera's
 * Wi-Fi, it hands the context to UtilsLifeCycleManager, saves the network id and starts the
 * heartbeat.
 */
public class WIFIReceiver extends BroadcastReceiver
{
    /**
     * HeartManager.start may run only once, however many broadcasts arrive.
     */
    private static boolean isHeartStarted = false;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo == null || !wifiNetworkInfo.isConnected())
        {
            return;
        }
        String ssid = WifiConnect.getInstance(context).getWIfi_SSID();
        if (ssid == null || !ssid.contains(Constant.WIFI_PREFIS))
        {
            return;
        }
        UtilsLifeCycleManager utilsLifeCycleManager = UtilsLifeCycleManager.getInstance();
        utilsLifeCycleManager.setContext(context);
        utilsLifeCycleManager.saveNetID();
        if (!isHeartStarted)
        {
            isHeartStarted = true;
            // onReceive runs on the main thread, where HeartManager must be created (its
            // constructor makes a Handler).
            HeartManager.getInstance().start();
        }
    }
}
