/*
 * Three levels mirror the push: the outer type, a DataBean with sender, receiver and message, and
 * MsgBean with the text, so the text is read as getData().getData().getMsg(). UserBean serves both
 * sender and receiver and keeps only uid and nickname.
 */
package com.raldalor.npl.bean;

/**
 * A chat push from the server:
 * {"type":"message.send","data":{"fromUser":{..},"toUser":{..},"data":{"msg":".."}}}.
 */
public class UmengBean {
    private String type;
    private DataBean data;

    public String getType() {
        return type;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private UserBean fromUser;
        private UserBean toUser;
        private MsgBean data;

        public UserBean getFromUser() {
            return fromUser;
        }

        public UserBean getToUser() {
            return toUser;
        }

        public MsgBean getData() {
            return data;
        }
    }

    public static class UserBean {
        private String uid;
        private String nickname;

        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }
    }

    public static class MsgBean {
        private String msg;

        public String getMsg() {
            return msg;
        }
    }
}
