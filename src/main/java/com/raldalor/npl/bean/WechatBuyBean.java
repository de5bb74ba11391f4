package com.raldalor.npl.bean;

/**
 * Answer of api/User.Wx/unlock and api/Room.Live/recommendWx: the WeChat id.
 */
public class WechatBuyBean {
    private String wx;

    public String getWx() {
        return wx;
    }
}
