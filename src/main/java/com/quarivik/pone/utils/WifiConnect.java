/*
 * Singleton wrapper around WifiManager that turns Wi-Fi on when first built and reports the
 * current connection's SSID. The constructor polls every 100 ms, blocking the calling thread,
 * until the Wi-Fi state leaves ENABLING.
 */
package com.quarivik.pone.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public class WifiConnect {
	private WifiManager mWifiManager;
	private List<ScanResult> m_SSIDNameList = new ArrayList<ScanResult>();
	private Context context;
	public enum WifiCipherType
	{
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
	}

	

	public WifiConnect(Context context) {
		this.context = context;
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (!mWifiManager.isWifiEnabled())
		{
			mWifiManager.setWifiEnabled(true);
		}
		
		// wait while wifi is still being enabled
		while (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING )
		{ 
			try
			{ 
				Thread.sleep(100L);
			}
			catch (InterruptedException ie) {}
		}
	}
	
	public static WifiConnect instance;
	/**
	 * The context is used only on the first call; later calls return the existing instance
	 * whatever context they pass.
	 */
	public static WifiConnect getInstance(Context context)
	{
		if (instance == null) {
			instance = new WifiConnect(context);
		}
		return instance;
	}

	public String getWIfi_SSID() {
		WifiInfo myWifiInfo = mWifiManager.getConnectionInfo(); 
		
		return myWifiInfo.getSSID();
	}

}
