package cn.raldalor.nplhx;

/**
 * Whether the user has passed real-name authentication, as stored with the user's data.
 */
public class AuthChecker {
    public static boolean isAuthenticated() {
        return "1".equals(UserPrefs.getInstance().getString("is_auth", "0"));
    }
}
