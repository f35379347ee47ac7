/*
 * Locks or unlocks one video with a PUT to the video-list path plus its name, sending "protect"
 * when isLock is true and "readunlock" otherwise.
 */
package com.quarivik.tasks;

import com.quarivik.lxbase.net.enums.RestTaskType;

public class Task_setLockState extends TaskBase {
    private String name;
    private String lockState;

    public Task_setLockState(boolean isLock,String name){
        this.lockState = isLock ? "protect" : "readunlock";
        this.params.put("value", lockState);
        this.name = name;
    }

    @Override
    public RestTaskType getSendMode() {
        return RestTaskType.Put;
    }

    @Override
    public String getUri() {
        // For example, name "b.mp4" gives "files/videos/b.mp4".
        return TaskUriDefine.URI_VIDEO_LIST + name;
    }
}
