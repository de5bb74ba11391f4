package com.raldalor.npl.bean;

import java.io.Serializable;

/**
 * A user as the match and the socket pushes name them.
 */
public class UserBaseBean implements Serializable {
    private String uid;
    private String nickname;
    private String avatar;
    private String user_type;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUser_type() {
        return user_type;
    }
}
