/*
 * Mirrors a pushed chat message with two read-only nested holders, FromUserBean for the sender and
 * DataBean for the room id, type and text. Fields use the payload's snake_case key spelling, so a
 * name-matched parse such as Gson's fills them only while the spelling matches.
 */
package com.raldalor.npl.bean;

/**
 * A chat message pushed by the socket: the sender and the message.
 */
public class MessageSocketBean {
    private FromUserBean fromUser;
    private DataBean data;

    public FromUserBean getFromUser() {
        return fromUser;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * The sender carries the same vip, svip, level and user_type values that a LiveIMMsg row can
     * hold.
     */
    public static class FromUserBean {
        private String uid;
        private String nickname;
        private String user_type;
        private String is_vip;
        private String is_svip;
        private String level;

        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUser_type() {
            return user_type;
        }

        public String getIs_vip() {
            return is_vip;
        }

        public String getIs_svip() {
            return is_svip;
        }

        public String getLevel() {
            return level;
        }
    }

    public static class DataBean {
        private String room_id;
        private String type;
        private String msg;

        public String getRoom_id() {
            return room_id;
        }

        public String getType() {
            return type;
        }

        public String getMsg() {
            return msg;
        }
    }
}
