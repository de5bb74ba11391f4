/*
 * A singleton over the private SharedPreferences file "user_settings", fetched from
 * BaseApplication on each call; writes use apply.
 */
package cn.raldalor.nplhx;

import android.content.Context;
import android.content.SharedPreferences;

import swb.npi.common.BaseApplication;

/**
 * The signed-in user's values (token, uid, profile); cleared when the server answers 401.
 */
public class UserPrefs {
    private static final String FILE = "user_settings";
    private static final UserPrefs INSTANCE = new UserPrefs();

    public static UserPrefs getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void put(String key, Object value) {
        // Null becomes "" and any other value becomes its String.valueOf text, so 5 is stored as
        // "5" and true as "true".
        putString(key, value == null ? "" : String.valueOf(value));
    }

    public void clear(Context context) {
        // Uses the given context instead of BaseApplication but names the same file, so every key
        // in it is removed.
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
