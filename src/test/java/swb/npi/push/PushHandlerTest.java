/*
 * Drives push messages through PushAgent.deliver under Robolectric and checks the notification
 * each one posts: its texts and, through the intent saved in its content PendingIntent, which
 * screen a tap starts and with what extras. deliver builds a UMessage of a display type and custom
 * JSON, hands it over and reads back what was posted under a given id. system and chat build that
 * JSON, and system also returns the tap intent. The tests show the ids used: 0 for a custom
 * message, 1 for the fallback to unreadable data, and 8532 for a notification message.
 */
package swb.npi.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import cn.raldalor.nplhx.AppPreferences;
import cn.raldalor.nplhx.UserPrefs;
import live.room.ChatActivity;
import live.room.CoinActivity;
import live.room.CustomerServiceActivity;
import live.room.CustomerServiceChatActivity;
import live.room.MainActivity;
import live.room.MessageListActivity;
import live.room.UserInfoActivity;
import live.room.VipActivity;
import live.room.WebActivity;

@RunWith(RobolectricTestRunner.class)
public class PushHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Runs before every test, so a tap intent that is actually sent in a test can only start a
     * screen the manifest declares.
     */
    @Before
    public void declaredScreensOnly() {
        shadowOf(app).checkActivities(true);
    }

    /**
     * Gives null when nothing was posted under id, so a wrong id shows up as a
     * NullPointerException in the caller rather than as a failed assertion.
     */
    private Notification deliver(String kind, String custom, int id) {
        UMessage msg = new UMessage();
        msg.display_type = kind;
        msg.custom = custom;
        PushAgent.getInstance(app).deliver(msg);
        return shadowOf(manager).getNotification(id);
    }

    private static Intent target(Notification n) {
        // The saved intent is the one the PendingIntent was built from, so the test can read its
        // component and extras without starting anything.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private Intent system(String type, String data) {
        // For example, system("user.info", "\"to_uid\":\"10003\"") delivers
        // {"type":"user.info","data":{"to_uid":"10003"}} as a custom message.
        return target(deliver("custom", "{\"type\":\"" + type + "\",\"data\":{" + data + "}}", 0));
    }

    /**
     * The body nests a second data object: the outer one holds fromUser and toUser, the inner one
     * holds msg, which is the text shown.
     */
    private static String chat(String type, String from) {
        return "{\"type\":\"" + type + "\",\"data\":{\"fromUser\":{\"uid\":\"" + from + "\",\"nickname\":\"小美\"},"
                + "\"toUser\":{\"uid\":\"10001\",\"nickname\":\"阿明\"},\"data\":{\"msg\":\"在吗\"}}}";
    }

    /**
     * The expected values map onto chat("message.send", "10002") as follows: the big text comes
     * from the inner msg, the big title and to_nickname from fromUser's nickname, and toUid from
     * fromUser's uid.
     */
    @Test
    public void chatMessageOpensChatWithSenderText() {
        Notification n = deliver("custom", chat("message.send", "10002"), 0);
        assertEquals("在吗", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("小美", n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        Intent intent = target(n);
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("10002", intent.getStringExtra("toUid"));
        assertEquals("小美", intent.getStringExtra("to_nickname"));
    }

    @Test
    public void systemMessagesOpenTheirScreens() {
        // Each row pairs a type with its screen. The type is also the assertion message, so a
        // failure names the row.
        Object[][] cases = {{"system.coin", CoinActivity.class}, {"system.vip", VipActivity.class},
                {"system.msg", MessageListActivity.class}, {"system.customer_service", CustomerServiceActivity.class},
                {"system.other", MainActivity.class}};
        for (Object[] c : cases) {
            assertEquals(c[0].toString(), ((Class<?>) c[1]).getName(), system((String) c[0], "").getComponent().getClassName());
        }
        // user.info reads data.to_uid into the toUid extra.
        Intent info = system("user.info", "\"to_uid\":\"10003\"");
        assertEquals(UserInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("10003", info.getStringExtra("toUid"));
        Intent home = system("app.home", "");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // app.home leaves out Match_Type, while user.match sets it to "1".
        assertFalse(home.hasExtra("Match_Type"));
        assertEquals("1", system("user.match", "").getStringExtra("Match_Type"));
    }

    @Test
    public void h5AddsUidAndToken() {
        // These are stored before delivery because the tap url is built when the message arrives.
        UserPrefs.getInstance().putString("user_uid", "10001");
        UserPrefs.getInstance().putString("user_token", "user-10001-token");
        Intent plain = system("system.h5", "\"uri\":\"http://h5.test/pay\"");
        assertEquals(WebActivity.class.getName(), plain.getComponent().getClassName());
        // A url without a query gets "?uid=…&token=…"; one that already has "?a=1" gets
        // "&uid=…&token=…" appended after it.
        assertEquals("http://h5.test/pay?uid=10001&token=user-10001-token", plain.getStringExtra("url"));
        Intent query = system("system.h5", "\"uri\":\"http://h5.test/pay?a=1\"");
        assertEquals("http://h5.test/pay?a=1&uid=10001&token=user-10001-token", query.getStringExtra("url"));
    }

    @Test
    public void h5WithGotoBrowserOpensTheBrowser() {
        // Registers an activity whose filter matches VIEW on http with DEFAULT and BROWSABLE, so
        // the view intent resolves to this component.
        ComponentName browser = new ComponentName("org.test.browser", "org.test.browser.Browse");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        Intent intent = system("system.h5", "\"uri\":\"http://h5.test/a?goto_browser=1\"");
        assertEquals(browser, intent.getComponent());
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // This test stores no uid or token, so the url carries uid=0 and an empty token, and
        // goto_browser=1 stays in it.
        assertEquals("http://h5.test/a?goto_browser=1&uid=0&token=", intent.getDataString());
    }

    @Test
    public void unreadableDataPostsTheFallback() {
        // Data that is not JSON still posts a notification, under id 1, which opens MainActivity
        // with fixed text.
        Notification n = deliver("custom", "{not json", 1);
        assertEquals(MainActivity.class.getName(), target(n).getComponent().getClassName());
        assertEquals("偶遇就来美聊！", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void notificationMessageOpensChatOrCustomerService() {
        // The key name is used exactly as the app reads it. A sender whose uid equals this value
        // opens CustomerServiceChatActivity, marked isStartByPush.
        AppPreferences.getInstance().putString("customeService", "10009");
        Intent service = target(deliver("notification", chat("message.send", "10009"), 8532));
        assertEquals(CustomerServiceChatActivity.class.getName(), service.getComponent().getClassName());
        assertEquals("10009", service.getStringExtra("toUid"));
        assertTrue(service.getBooleanExtra("isStartByPush", false));

        // Fakes a running task whose top and base activity are ChatActivity before the second
        // delivery.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = task.baseActivity = new ComponentName(app, ChatActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Intent chat = target(deliver("notification", chat("message.send", "10002"), 8532));
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertFalse(chat.hasExtra("isStartByPush"));
        // A notification message of type system.msg opens the message list, as the custom one
        // does.
        assertEquals(MessageListActivity.class.getName(),
                target(deliver("notification", chat("system.msg", "10002"), 8532)).getComponent().getClassName());
    }

    @Test
    public void notificationMessageIsShownOnceAndOneWithoutDataAsSent() {
        // One notification message posts exactly one notification. One whose custom data is null
        // still posts one, which makes two in all.
        deliver("notification", chat("system.msg", "10002"), 8532);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        deliver("notification", null, 0);
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void tapOnASecondChatNotificationOpensTheSecondChat() throws Exception {
        // Both posts use id 8532, so the second replaces the first. Sending its content intent
        // must start the chat with 72814, which means the tap carries the second sender's extras
        // and not the first's.
        deliver("notification", chat("message.send", "88003"), 8532);
        deliver("notification", chat("message.send", "72814"), 8532).contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("72814", opened.getStringExtra("toUid"));
    }
}
