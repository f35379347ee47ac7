/*
 * Relative REST paths that each task returns from getUri, plus absolute download and thumbnail
 * bases. Paths ending in a slash get a file name or paging segment appended by the task.
 */
package com.quarivik.tasks;

import com.quarivik.pone.constant.Constant;

public class TaskUriDefine {
    public static final String URI_DEFAULT = "misc/default";
    public static final String URI_UPGRADE = "misc/upgrade";
    public static final String URI_FILE = "files/";
    public static final String URI_ANTIFLICKER = "camera/antiflicker";
    public static final String URI_DURATION = "camera/duration";
    /**
     * URI_EMERGENCY and URI_VIDEOGRAPHY share one path; Task_getEmergency reads its flag from the
     * "emergency" key of the videography reply.
     */
    public static final String URI_EMERGENCY = "camera/videography";
    public static final String URI_GPS = "peripheral/gps";
    public static final String URI_GSENSOR = "functionality/emergency/gsensor";
    public static final String URI_RESOLUTION = "camera/resolution";
    public static final String URI_SHOCK = "functionality/emergency/shock";
    public static final String URI_SNAPSHOT = "camera/snapshot";
    public static final String URI_MOTION = "functionality/motion";
    public static final String URI_WIFI = "peripheral/wifi";
    public static final String URI_VOLUME = "camera/volume";
    public static final String URI_VERSION= "misc/version";
    public static final String URI_VIDEOGRAPHY= "camera/videography";
    public static final String URI_LOCATION= "peripheral/gps/location";
    public static final String URI_TIME= "misc/time";
    public static final String URI_STORAGE= "peripheral/storage";

    public static final String URI_ALLVIDEO_LIST= "files/videos";
    public static final String URI_UPLOAD_START = "files/upload/start";
    public static final String URI_UPLOAD_END = "files/upload/end";
    public static final String URI_VIDEO_THUMB = "files/videos/thumb/";
    /**
     * The trailing slash lets callers append a file name, as the delete tasks do, or a
     * count/new/start segment for paging, as Task_getImageList does.
     */
    public static final String URI_VIDEO_LIST= "files/videos/";
    public static final String URI_IMAGE_ALL_LIST= "files/images";
    public static final String URI_IMAGE_LIST= "files/images/";

    public static final String URI_DOWNLOAD= Constant.DOWNLOAD_URL;
    /**
     * Built from Constant.IPAddress when the class is initialized, so the value stays fixed
     * afterwards.
     */
    public static final String URI_GET_VIDEO_THUMB = "http://" + Constant.IPAddress + "/api/v1/files/videos/";
}
