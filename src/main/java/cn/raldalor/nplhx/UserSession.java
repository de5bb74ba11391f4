/*
 * A singleton that copies a UserInfoBean into UserPrefs string keys. One of them is is_auth, which
 * AuthChecker compares with "1".
 */
package cn.raldalor.nplhx;

import com.common.sns.bean.UserInfoBean;

/**
 * Stores the signed-in user's profile under the keys the other screens read.
 */
public class UserSession {
    private static final UserSession INSTANCE = new UserSession();

    public static UserSession getInstance() {
        return INSTANCE;
    }

    public void saveUserInfo(UserInfoBean user) {
        UserPrefs prefs = UserPrefs.getInstance();
        // Each put applies on its own. A null field removes its key, because SharedPreferences
        // treats putString with null as remove.
        prefs.putString("user_uid", user.getUid());
        prefs.putString("user_token", user.getToken());
        prefs.putString("nickName", user.getNickname());
        prefs.putString("user_avator", user.getAvatar());
        prefs.putString("userType", user.getUser_type());
        prefs.putString("coinNum", user.getCoin());
        prefs.putString("points", user.getPoints());
        prefs.putString("call_num", user.getCall_num());
        prefs.putString("is_auth", user.getIs_auth());
    }
}
