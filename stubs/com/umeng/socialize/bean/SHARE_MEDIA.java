// Stand-in for the Umeng social SDK (a sign-in service, not rebuilt): the platforms this app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, QQ, SINA
}
