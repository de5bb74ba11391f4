// Stand-in for the Umeng push SDK's PushAgent (a push service, not rebuilt): the app registers its
// message handler here; deliver() is the push channel's side, handing a message that reached the
// device to that handler by its kind.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private UmengMessageHandler handler = new UmengMessageHandler();

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.handler = handler;
    }

    /** A message arriving from the push service. */
    public void deliver(UMessage msg) {
        if ("custom".equals(msg.display_type)) {
            handler.dealWithCustomMessage(context, msg);
        } else {
            handler.dealWithNotificationMessage(context, msg);
        }
    }
}
