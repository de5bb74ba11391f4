package com.raldalor.npl.bean;

/**
 * Socket push: a game invitation and who sent it.
 */
public class SendGameSocketBean {
    private UserBaseBean fromUser;
    private SendGameBean data;

    public UserBaseBean getFromUser() {
        return fromUser;
    }

    public SendGameBean getData() {
        return data;
    }
}
