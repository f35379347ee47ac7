/*
 * Image entry that adds display fields (date-header flag, header id, title, item type) to the base
 * file record; Task_getAllImageList builds these through the no-argument constructor.
 */
package com.quarivik.tasks;

import com.quarivik.pone.data.VideoItemType;

import java.io.Serializable;
import java.util.Date;

public class TaskPictureFileInfo extends TaskFileInfo<TaskPictureFileInfo> implements Serializable{

    private static final long serialVersionUID = -8760657573756679355L;

    public VideoItemType videoItemType;
    public boolean ifShowDate;
    public int headerId;
    public String timeTitle ;

    public TaskPictureFileInfo(){}

    /**
     * Only ifShowDate is set beyond the base fields; headerId, timeTitle and videoItemType keep
     * their defaults.
     */
    public TaskPictureFileInfo(Date createtime, String name, String number,
                              TaskFileType type, int size, TaskFileStatus protectattr, boolean ifShowDate) {
        super(createtime, name, number, type, size, protectattr);
        this.ifShowDate = ifShowDate;
    }



}
