/*
 * A singleton that reads the versionName of the app's own package from PackageManager.
 */
package cn.raldalor.nplhx;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed app's version.
 */
public class VersionInfo {
    private static final VersionInfo INSTANCE = new VersionInfo();

    public static VersionInfo getInstance() {
        return INSTANCE;
    }

    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup gives an empty string instead of an exception.
            return "";
        }
    }
}
