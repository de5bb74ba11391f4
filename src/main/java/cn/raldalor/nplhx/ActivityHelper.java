/*
 * Static helpers that read device and screen facts from the Android framework; none of them keep
 * state.
 */
package cn.raldalor.nplhx;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Device and screen helpers.
 */
public class ActivityHelper {
    public static String getDeviceId(Context context) {
        // The ANDROID_ID value from secure settings. On Android 8 and later it differs per app
        // signing key and per user.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getScreenWidth(Activity activity) {
        // Width in pixels from the resources' display metrics, which follows the current
        // orientation.
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static Point getScreenSize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** Lets the screen's content run under a translucent status bar. */
    public static void setStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
