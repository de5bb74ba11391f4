/*
 * A mutable holder for one message row: each field is a String filled through its own setter, so a
 * row can be built piece by piece from a pushed message or a local tip. Getters exist only for
 * type, the two vip flags, name and message, which are the fields readers of this class can get
 * back.
 */
package com.raldalor.npl.bean;

/**
 * One line of the live room's message list. type "1" is chat, "3" the room tip.
 */
public class LiveIMMsg {
    private String type;
    private String is_svip;
    private String is_vip;
    private String level;
    private String user_type;
    private String name;
    private String message;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIs_svip() {
        return is_svip;
    }

    public void setIs_svip(String is_svip) {
        this.is_svip = is_svip;
    }

    public String getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(String is_vip) {
        this.is_vip = is_vip;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
