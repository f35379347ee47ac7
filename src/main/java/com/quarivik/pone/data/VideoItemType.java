/*
 * States FileInfoManager assigns each listed video: camera, downloading, partial, local.
 */
package com.quarivik.pone.data;

public enum VideoItemType
{
    Servert,
    Downloading,
    Pause,
    Local
}
