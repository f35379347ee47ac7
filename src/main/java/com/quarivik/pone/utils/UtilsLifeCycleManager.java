/*
 * Process-wide singleton that pins the app to one saved Wi-Fi network across activity lifecycle
 * calls. saveNetID stores the current network id and SSID in the SSID_PWD preferences. onResume
 * finds that SSID in the last scan and, if the device is connected elsewhere, raises the saved
 * network's priority, disables the current network and reconnects to the saved one. onStop later
 * disables the saved network again. setContext must run first, because it supplies the WifiManager
 * and preferences the other calls use.
 */
package com.quarivik.pone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.quarivik.pone.base.Net.HeartManager;

import java.util.List;

public class UtilsLifeCycleManager {

	private int m_diabledNetWorkId;
	private boolean isLeave = false;
	private Context context;
	private WifiManager wifiManager;
	public int netID = -1;
	private SharedPreferences preferences;
	private boolean isStop = true;
	public String ssid;
	private boolean isFirst;
	public static UtilsLifeCycleManager instance;
	public static  UtilsLifeCycleManager getInstance() {
		if (instance == null) {
			instance = new UtilsLifeCycleManager();
		}
		
		return instance;
	}
	public void onPause()
	{
		isLeave = true;
	}
	
	public void setContext(Context context) {
		this.context = context;
		wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		preferences = context.getSharedPreferences("SSID_PWD", Context.MODE_PRIVATE); 
	}
	
	public void saveNetID()
	{
		WifiInfo info = wifiManager.getConnectionInfo();
		netID = info.getNetworkId();
		preferences.edit().putInt("netId", netID).commit();
		preferences.edit().putString("ssid", info.getSSID()).commit();
	}
	
	public void onStop()
	{
		// Acts once per resume: onPause must have set isLeave, and isFirst is set by onResume and
		// cleared here.
		if (isLeave && isFirst) {
			isStop = true;
			isFirst = false;
			count = 0;
			if (netID != -1) {
				disableNetwork();
			}
		}
	}
	private int count;
	private class DissableRun implements Runnable
	{
		@Override
		public void run() {
			count++;
			disableNetwork();
		}
	}
	public void disableNetwork()
	{
		if (isLeave) {
			boolean  isDissabled = wifiManager.disableNetwork(netID);
			if (!isDissabled) {
				// A failed disable is retried every 500 ms on a Handler bound to the calling
				// thread's Looper. count, which onStop resets and each retry increments, caps this
				// at six retries, and a retry stops if onResume has cleared isLeave.
				if (count<6) {
					System.out.println("aaaaaaaaaaaaa-------------断开失败");
					Handler handler = new Handler();
					handler.postDelayed(new DissableRun(), 500);
				}
			}
			// Re-enables the network that onResume disabled, without disabling the others.
			wifiManager.enableNetwork(m_diabledNetWorkId, false);
		}
	}
	public void onResume()
	{
		isFirst = true;
		isLeave = false;
		if (isStop) {
			isStop = false;
			netID = -1;
			if (wifiManager!=null) {
				List<ScanResult> list = wifiManager.getScanResults();
				for (ScanResult scanResult : list)
				  {
					String ssid = preferences.getString("ssid", "");
					// getSSID() returns the name wrapped in double quotes while scan results hold
					// it bare, so quotes are added before comparing.
					if (("\""+scanResult.SSID+"\"").equals(ssid))
					{
						netID = preferences.getInt("netId", -1);
					}
				}		
				if (netID != -1) {
					WifiInfo info = wifiManager.getConnectionInfo();
					if (info.getNetworkId() != netID) {
						WifiConfiguration wifiConfiguration=new WifiConfiguration();  
						wifiConfiguration.networkId = netID;
						wifiConfiguration.priority = 10000;
						wifiManager.updateNetwork(wifiConfiguration);
						wifiManager.saveConfiguration();
						m_diabledNetWorkId = info.getNetworkId();
						wifiManager.disableNetwork(m_diabledNetWorkId);
						wifiManager.disconnect();
						wifiManager.enableNetwork(netID, true);
						wifiManager.reconnect();
						HeartManager.getInstance().start();
					}
				}
			}
		}
	}
}
