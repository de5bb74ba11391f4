// Stand-in for the Umeng push SDK's UMessage (a push service, not rebuilt): one message as the push
// channel hands it to the device.
package com.umeng.message.entity;

public class UMessage {
    /** "notification" (the service shows it) or "custom" (the app alone handles it). */
    public String display_type;
    public String title;
    public String text;
    /** The app's own payload (JSON from the app's server). */
    public String custom;
}
