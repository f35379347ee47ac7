/*
 * Persistent record of one file from a file-list reply, stored through SugarRecord and
 * Serializable so it can be passed whole. The list tasks fill its public fields directly, or use
 * the full constructor.
 */
package com.quarivik.tasks;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.Date;

public class TaskFileInfo<T> extends SugarRecord implements Serializable{

    private static final long serialVersionUID = 8359931367672456958L;
    public Date createtime;
    public String name;
    public String number;
    public TaskFileType type;
    public int size ;
    public TaskFileStatus protectattr;
    public TaskFileInfo(){}

    public TaskFileInfo(Date createtime, String name, String number, TaskFileType type, int size, TaskFileStatus protectattr) {
        this.createtime = createtime;
        this.name = name;
        this.number = number;
        this.type = type;
        this.size = size;
        this.protectattr = protectattr;
    }



}
