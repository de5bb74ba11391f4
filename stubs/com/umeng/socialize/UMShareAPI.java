// Stand-in for the Umeng social SDK (a sign-in service, not rebuilt). getPlatformInfo plays the
// platform's side: for a platform configured through PlatformConfig it answers, on the main thread,
// the openid, uid and a fresh access token of this device's account under that app id; for one not
// configured it answers an error.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            listener.onStart(platform);
            String[] config = PlatformConfig.configs.get(platform);
            if (config == null) {
                listener.onError(platform, 0, new IllegalStateException(platform + " is not configured"));
                return;
            }
            String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String account = UUID.nameUUIDFromBytes((platform + ":" + config[0] + ":" + device)
                    .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            Map<String, String> data = new HashMap<>();
            data.put("openid", platform == SHARE_MEDIA.QQ ? account : "o" + account);
            data.put("uid", account);
            data.put("accessToken", UUID.randomUUID().toString().replace("-", ""));
            listener.onComplete(platform, 0, data);
        });
    }
}
