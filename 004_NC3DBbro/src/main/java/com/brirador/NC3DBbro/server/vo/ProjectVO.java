package com.brirador.NC3DBbro.server.vo;

import java.util.Date;

/**
 * A Project row for the project list: its declared fields are the client DataSource's fields in
 * order (POVOManager projects each one and calls the constructor with them).
 */
public class ProjectVO {
    private long id;
    private String name;
    private String note;
    private Date creatDate;
    private Date modifyDate;

    public ProjectVO(long id, String name, String note, Date creatDate, Date modifyDate) {
        this.id = id;
        this.name = name;
        this.note = note;
        this.creatDate = creatDate;
        this.modifyDate = modifyDate;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public Date getCreatDate() {
        return creatDate;
    }

    public Date getModifyDate() {
        return modifyDate;
    }
}
