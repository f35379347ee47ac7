/*
 * Fixed paths and addresses: local folders under "PONE" on external storage, remote update and ad
 * locations, and camera URLs built from IPAddress.
 */
package com.quarivik.pone.constant;

import android.os.Environment;

public class Constant
{
    /**
     * Evaluated once at class load, so every folder below follows the external storage directory
     * as it was then.
     */
    public static final String DOCUMENT_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/PONE";
    public static final String DOCUMENT_VIDEO = DOCUMENT_ROOT + "/video/";
    public static final String DOCUMENT_PICTURE = DOCUMENT_ROOT + "/tem/";
    /**
     * This is the PONE root itself; FileInfoManager.getLocalPicList scans it for ".jpeg" files.
     */
    public static final String DOCUMENT_SAVE_PICTURE = DOCUMENT_ROOT + "/";

    public static final String DOCUMENT_LOCAL_PICTURE = DOCUMENT_ROOT + "/picture/";
    public static final String DOCUMENT_PHONE_UPGRADE = DOCUMENT_ROOT + "/upgrade/";
    public static String DOCUMENT_THUMB = DOCUMENT_ROOT + "/thumb/";
    public static final String AD_PIC_LOCAL_DIR = DOCUMENT_ROOT + "/AdPics/";
    public static final String AD_PIC_INFO_URL = "https://www.vendor.example/ADs/ad.json";
    public static final String AD_PIC_ADDSRESS_URL = "https://www.vendor.example/ADs/PICs/current/";

    /**
     * A file name containing this marks an emergency recording; FileInfoManager splits lists by
     * it.
     */
    public static final String EMERGENCY_STR = "_E_";
    public static final String FIRST_OPEN = "first_open";
    public static final String UPGRADE_VERSION_URL = "https://www.vendor.example/pone/firmware";
    public static final String UPGRADE_DOWNLOAD_URL = "https://www.vendor.example/pone/firmware";
    public static final String APK_DOWNLOAD_URL = "https://www.vendor.example/pone/android/P-ONE-PLUS.apk";
    /**
     * The camera's address, the one setting every camera URL is built from: the system property
     * "pone.camera" (host, may carry ":port"), else the camera's own address on its Wi-Fi.
     */
    public static final String IPAddress = System.getProperty("pone.camera", "192.168.42.1");
    public static final String PREVIEW_PATH = "rtsp://" + IPAddress + "/preview";
    /**
     * Same prefix that NetAddressCreator.getHTTPFilePath puts before a file name.
     */
    public static final String DOWNLOAD_URL = "http://" + IPAddress + "/api/v1/files/download/";

    public static final String REMOTE_PATH_HTTP = DOWNLOAD_URL;
    public static final String REMOTE_PATH_RTSP = "rtsp://" + IPAddress + "/";

    public static final int LOCAL_VIDEO = 5;
    public static final String WIFI_PREFIS = "P_ONE_";
}
