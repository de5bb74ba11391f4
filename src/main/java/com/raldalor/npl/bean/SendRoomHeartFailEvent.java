package com.raldalor.npl.bean;

/**
 * Posted by the socket layer when the room heartbeat could not be sent.
 */
public class SendRoomHeartFailEvent {
}
