/*
 * Read-only profile fields, all strings, including numeric ones such as coin, points and call_num.
 * UserSession.saveUserInfo copies each into UserPrefs, and an is_auth of "1" is what AuthChecker
 * counts as authenticated.
 */
package com.common.sns.bean;

/**
 * The signed-in user as answered by api/User.Account/loginByThird.
 */
public class UserInfoBean {
    private String token;
    private String uid;
    private String nickname;
    private String avatar;
    private String user_type;
    private String coin;
    private String points;
    private String call_num;
    private String is_auth;

    public String getToken() {
        return token;
    }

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

    public String getCoin() {
        return coin;
    }

    public String getPoints() {
        return points;
    }

    public String getCall_num() {
        return call_num;
    }

    public String getIs_auth() {
        return is_auth;
    }
}
