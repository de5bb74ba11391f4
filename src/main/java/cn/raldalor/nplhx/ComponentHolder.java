/*
 * Holds the version info, preferences and HTTP config given at construction, plus a Handler bound
 * to the main looper.
 */
package cn.raldalor.nplhx;

import android.os.Handler;
import android.os.Looper;

public final class ComponentHolder {
    private final VersionInfo appInfo;
    private final AppPreferences prefs;
    private final HttpConfig network;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ComponentHolder(VersionInfo appInfo, AppPreferences prefs, HttpConfig network) {
        this.appInfo = appInfo;
        this.prefs = prefs;
        this.network = network;
    }

}
