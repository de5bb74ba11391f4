/*
 * Hands two UMessage objects to the running app through PushAgent's deliver: a "custom" one
 * carrying a message.send payload and a "notification" one carrying a system.msg payload. It then
 * walks every active notification in the NotificationManager shadow and prints its tag, id, title
 * and text, plus the component and extras of the intent inside its content PendingIntent. Nothing
 * is asserted; the output shows which deliveries became notifications and what a tap on each would
 * open.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app is running; the push service hands it one custom and one notification message. */
@RunWith(RobolectricTestRunner.class)
public class StartPush {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // With checkActivities(true), Robolectric throws when startActivity targets an activity
        // the manifest doesn't declare, so a push handler that starts such an activity fails the
        // run.
        shadowOf(app).checkActivities(true);
        System.out.println("app: " + app.getClass().getName());
        UMessage custom = new UMessage();
        custom.display_type = "custom";
        // Sender and receiver sit under the outer data object, and the message text is in a
        // further nested data object.
        custom.custom = "{\"type\":\"message.send\",\"data\":{\"fromUser\":{\"uid\":\"10002\",\"nickname\":\"主播小美\",\"level\":\"3\"},"
                + "\"toUser\":{\"uid\":\"10001\",\"nickname\":\"用户10001\",\"level\":\"1\"},\"data\":{\"msg\":\"在吗？\"}}}";
        UMessage notice = new UMessage();
        notice.display_type = "notification";
        notice.title = "系统消息";
        notice.text = "你有一条新消息";
        notice.custom = "{\"type\":\"system.msg\",\"data\":{\"data\":{\"msg\":\"你有一条新消息\"}}}";
        for (UMessage msg : new UMessage[]{custom, notice}) {
            System.out.println("deliver " + msg.display_type + ": " + msg.custom);
            PushAgent.getInstance(app).deliver(msg);
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are printed in the order the shadow returns them, and both deliveries may
        // have posted one or none.
        for (StatusBarNotification posted : shadowOf(manager).getActiveNotifications()) {
            Notification n = posted.getNotification();
            Bundle extras = n.extras;
            Intent target = shadowOf(n.contentIntent).getSavedIntent();
            System.out.println("notification tag=" + posted.getTag() + " id=" + posted.getId()
                    + " title=" + (extras.containsKey(Notification.EXTRA_TITLE_BIG) ? extras.get(Notification.EXTRA_TITLE_BIG) : extras.get(Notification.EXTRA_TITLE))
                    + " text=" + (extras.containsKey(Notification.EXTRA_BIG_TEXT) ? extras.get(Notification.EXTRA_BIG_TEXT) : extras.get(Notification.EXTRA_TEXT))
                    + "\n  opens " + target.getComponent() + " " + target.getExtras());
        }
    }
}
