// Stand-in for the Umeng social SDK (a sign-in service, not rebuilt): the app id and key of each
// platform the app configures.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
    static final Map<SHARE_MEDIA, String[]> configs = new EnumMap<>(SHARE_MEDIA.class);

    public static void setWeixin(String appId, String appKey) {
        configs.put(SHARE_MEDIA.WEIXIN, new String[]{appId, appKey});
    }

    public static void setQQZone(String appId, String appKey) {
        configs.put(SHARE_MEDIA.QQ, new String[]{appId, appKey});
    }
}
