/*
 * On process start, stores the instance, creates a fresh id for this launch and registers the
 * activity stack for lifecycle callbacks. It then loads a persistent uuid, creating and saving one
 * the first time, copies it to UserState and installs the push message handler.
 */
package swb.npi.common;

import android.app.Application;
import android.text.TextUtils;

import com.umeng.message.PushAgent;

import java.util.UUID;

import cn.raldalor.nplhx.ActivityStack;
import cn.raldalor.nplhx.AppPreferences;
import cn.raldalor.nplhx.UserState;
import swb.npi.push.PushHandler;

public class BaseApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null for any code that runs before the application
     * is created.
     */
    private static BaseApplication instance;
    /** An id for this launch of the app. */
    public static String appOpenId;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appOpenId = UUID.randomUUID().toString();
        registerActivityLifecycleCallbacks(ActivityStack.getInstance());
        // The stored uuid lasts across launches, while appOpenId changes on every launch. An empty
        // stored value counts as missing and is replaced.
        String uuid = AppPreferences.getInstance().getString("uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            AppPreferences.getInstance().putString("uuid", uuid);
        }
        UserState.uuid = uuid;
        PushAgent.getInstance(this).setMessageHandler(new PushHandler());
    }
}
