/*
 * A singleton wrapper over the private SharedPreferences file "app_settings", fetched from
 * BaseApplication on each call. Writes use apply, so they reach memory at once and disk later.
 * Lists, maps and config beans are stored as Gson JSON strings, and two static switches are read
 * as booleans.
 */
package cn.raldalor.nplhx;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.sns.bean.SystemConfigurationBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import swb.npi.common.BaseApplication;

/**
 * App-wide settings (server domains, switches, stored config), kept in one SharedPreferences file.
 */
public class AppPreferences {
    private static final AppPreferences INSTANCE = new AppPreferences();

    public static AppPreferences getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    /**
     * Each key must be read with the getter of the type it was written with; SharedPreferences
     * throws ClassCastException on a mismatch.
     */
    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return prefs().getFloat(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void putFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * The list is stored as a JSON array string under the key, and no getter here reads it back.
     */
    public void putList(String key, List<?> list) {
        putString(key, new Gson().toJson(list));
    }

    public void putMap(String key, Map<String, String> map) {
        putString(key, new Gson().toJson(map));
    }

    public Map<String, String> getMap(String key) {
        // An absent key parses "{}" into an empty map. A map of a to 1 passed to putMap is stored
        // as {"a":"1"} and read back the same.
        Map<String, String> map = new Gson().fromJson(getString(key, "{}"),
                new TypeToken<HashMap<String, String>>() {
                }.getType());
        return map;
    }

    public void saveUpgrade(SystemConfigurationBean.UpgradeBean upgrade) {
        putString("upgrade_info", new Gson().toJson(upgrade));
    }

    public void saveSystemConfig(SystemConfigurationBean config) {
        putString("system_config", new Gson().toJson(config));
    }

    public static boolean isTestMode() {
        // Both switches are false until putBoolean stores true under their key.
        return INSTANCE.prefs().getBoolean("test_mode", false);
    }

    public static boolean isLegacyMode() {
        return INSTANCE.prefs().getBoolean("legacy_mode", false);
    }
}
