/*
 * Forwards a named event to the Umeng MobclickAgent.onEvent call for the given context.
 */
package cn.raldalor.nplhx;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Login funnel statistics.
 */
public class LoginStats {
    public static void trackEvent(String event, Context context) {
        MobclickAgent.onEvent(context, event);
    }
}
