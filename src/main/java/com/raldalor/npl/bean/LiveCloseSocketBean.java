package com.raldalor.npl.bean;

/**
 * Socket push: the server closed the room.
 */
public class LiveCloseSocketBean {
    private String note;

    public String getNote() {
        return note;
    }
}
