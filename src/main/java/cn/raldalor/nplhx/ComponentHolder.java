package cn.raldalor.nplhx;

import android.os.Handler;
import android.os.Looper;

public final class ComponentHolder {
    private final AppInfo appInfo;
    private final PrefsStore prefs;
    private final NetworkModule network;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ComponentHolder(AppInfo appInfo, PrefsStore prefs, NetworkModule network) {
        this.appInfo = appInfo;
        this.prefs = prefs;
        this.network = network;
    }

}
