package com.raldalor.npl.bean.socket_bean;

/**
 * Posted when the live room closes, so the user's online status is told again.
 */
public class OnlineStatusEvent {
}
