package com.quarivik.pone.base.Net;

import com.quarivik.lxbase.net.NetAddressCreatorBase;
import com.quarivik.lxbase.net.task.HttpTaskBase;
import com.quarivik.lxbase.net.task.TaskBase;

/**
 * Builds device URLs on a fixed address. HOST and HOST_URL start with "://", so a scheme must be
 * put in front.
 */
public class NetAddressCreator extends NetAddressCreatorBase
{
    public final String NET_TYPE = "http";
    public final String HOST = "://192.168.42.1/";
    public final String HOST_URL = "://192.168.42.1/api/v1/";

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

    public String getHTTPFilePath(String fileName)
    {
        return "http" + HOST_URL + "files/download/" + fileName;
    }

    public String getRTSPFilePath(String fileName)
    {
        return "rtsp" + HOST + fileName;
    }
}
