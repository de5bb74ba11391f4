package com.raldalor.npl.bean;

/**
 * Socket push: the anchor recommended her WeChat to this user.
 */
public class WxRecommendBean {
}
