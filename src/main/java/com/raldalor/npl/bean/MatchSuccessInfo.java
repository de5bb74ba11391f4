/*
 * Carries a match between screens as Serializable, so every nested type it holds, DataBean and
 * UserBaseBean, must stay Serializable too, or putting it into the intent fails at runtime. Every
 * value is a String read through a getter, and none is set from the client.
 */
package com.raldalor.npl.bean;

import java.io.Serializable;

/**
 * A made match, handed to the live room in the intent extra "matchInfo": the two users and the
 * room data.
 */
public class MatchSuccessInfo implements Serializable {
    private UserBaseBean fromUser;
    private UserBaseBean toUser;
    private DataBean data;

    public UserBaseBean getFromUser() {
        return fromUser;
    }

    public UserBaseBean getToUser() {
        return toUser;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        /**
         * The wx_ values are kept exactly as received; this class neither parses nor checks them.
         */
        private String wx_buy;
        private String wx_status;
        private String wx_coin;
        /**
         * The RTC channel name.
         */
        private String token;
        /**
         * roomId is held apart from token, the channel name, and the two are never derived from
         * each other here.
         */
        private String roomId;
        private String roomType;
        private String relation_attention_anchor;
        private String relationAttention;

        public String getWx_buy() {
            return wx_buy;
        }

        public String getWx_status() {
            return wx_status;
        }

        public String getWx_coin() {
            return wx_coin;
        }

        public String getToken() {
            return token;
        }

        public String getRoomId() {
            return roomId;
        }

        public String getRoomType() {
            return roomType;
        }

        public String getRelation_attention_anchor() {
            return relation_attention_anchor;
        }

        public String getRelationAttention() {
            return relationAttention;
        }
    }
}
