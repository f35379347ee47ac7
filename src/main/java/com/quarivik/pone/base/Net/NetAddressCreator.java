/*
 * Turns tasks and file names into camera URLs on port 80, all rooted at Constant.IPAddress.
 */
package com.quarivik.pone.base.Net;

import com.quarivik.lxbase.net.NetAddressCreatorBase;
import com.quarivik.lxbase.net.task.HttpTaskBase;
import com.quarivik.lxbase.net.task.TaskBase;
import com.quarivik.pone.constant.Constant;

/**
 * Builds device URLs on the camera's address (Constant.IPAddress). HOST and HOST_URL start with
 * "://", so a scheme must be put in front.
 */
public class NetAddressCreator extends NetAddressCreatorBase
{
    public final String NET_TYPE = "http";
    public final String HOST = "://" + Constant.IPAddress + "/";
    public final String HOST_URL = "://" + Constant.IPAddress + "/api/v1/";

    @Override
    public String getAddress(TaskBase taskBase)
    {
        String address = "";

        if (taskBase instanceof HttpTaskBase)
        {
            HttpTaskBase httpTaskBase = (HttpTaskBase) taskBase;
            address = NET_TYPE + HOST_URL + httpTaskBase.getUri();
        }

        return address;
    }

    @Override
    public int getPort(TaskBase taskBase)
    {
        return 80;
    }

    /**
     * For "a.mp4" this yields Constant.DOWNLOAD_URL followed by "a.mp4".
     */
    public String getHTTPFilePath(String fileName)
    {
        return "http" + HOST_URL + "files/download/" + fileName;
    }

    /**
     * For "a.mp4" this yields Constant.REMOTE_PATH_RTSP followed by "a.mp4".
     */
    public String getRTSPFilePath(String fileName)
    {
        return "rtsp" + HOST + fileName;
    }
}
