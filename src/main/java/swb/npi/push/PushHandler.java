/*
 * Receives push messages from the Umeng SDK and turns their JSON custom payload into system
 * notifications whose tap opens a matching screen. Custom messages go to showNotification, which
 * parses the payload as a UmengBean when it contains "message.send" and as a SystemBean otherwise,
 * picks a target Activity from the message type and posts on channel "0x111". Any exception there
 * falls back to a generic notification that opens MainActivity. Notification messages that carry a
 * custom payload go to showMessageNotification instead, which uses channel "default_push", marks
 * launches made while the app is not on top, and posts under notificationId. Every path creates
 * its channel before building on Android O and later, because posting there requires an existing
 * channel.
 */
package swb.npi.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.raldalor.nplhx.AppPreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import cn.raldalor.nplhx.UserPrefs;

import com.raldalor.npl.bean.SystemBean;
import com.raldalor.npl.bean.UmengBean;
import com.umeng.R;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.List;

import live.room.MainActivity;
import live.room.ChatActivity;
import live.room.MessageListActivity;
import live.room.UserInfoActivity;
import live.room.CoinActivity;
import live.room.VipActivity;
import live.room.WebActivity;
import live.room.CustomerServiceActivity;
import live.room.CustomerServiceChatActivity;

/**
 * Overrides the SDK handler's callbacks; instances keep the last manager and builder in fields
 * between calls.
 */
public class PushHandler extends UmengMessageHandler {
    /**
     * Set by showNotification in each branch and again in its catch block, so the fallback can
     * post even when the exception came before the first assignment.
     */
    private NotificationManager notificationManager;
    /**
     * Replaced on every showMessageNotification call, so nothing from an earlier message's builder
     * carries over.
     */
    private Notification.Builder builder;


    /**
     * Logs the raw custom payload under tag "QB", then passes it unchanged to showNotification,
     * which handles its own parsing errors.
     */
    @Override
    public void dealWithCustomMessage(Context context, UMessage uMessage) {
        Log.e("QB", uMessage.custom);
        showNotification(context, uMessage.custom);
    }

    /**
     * Returns exactly what the superclass builds and adds nothing.
     */
    @Override
    public Notification getNotification(Context context, UMessage uMessage) {
        return super.getNotification(context, uMessage);
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so only a non-empty custom payload skips the
     * SDK's own display and is shown by showMessageNotification alone.
     */
    @Override
    public void dealWithNotificationMessage(Context context, UMessage uMessage) {
        if (TextUtils.isEmpty(uMessage.custom)) {
            super.dealWithNotificationMessage(context, uMessage);
        } else {
            showMessageNotification(context, uMessage.custom);
        }
    }

    /**
     * Asks for at most 100 running tasks and returns true at the first one whose top and base
     * activities both belong to this package; an empty list gives false.
     */
    private boolean isAppInForeground(Context context) {
        boolean isActive = false;
        String packageName = context.getPackageName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : tasksInfo) {
            if (info.topActivity.getPackageName().equals(packageName)
                    && info.baseActivity.getPackageName().equals(packageName)) {
                isActive = true;
                break;
            }
        }
        return isActive;
    }

    /**
     * Unlike showNotification, nothing here catches parse or field errors, so a malformed payload
     * throws out of this method.
     */
    private void showMessageNotification(Context context, String customData) {
        Gson gson = new Gson();
        UmengBean message = gson.fromJson(customData, new TypeToken<UmengBean>() {
        }.getType());
        // The payload must carry a type, because a Java switch on a null String throws
        // NullPointerException.
        String type = message.getType();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent topIntent = new Intent();
        // The target Activity receives isStartByPush=true only when no task of this package was in
        // front at the moment the message arrived.
        if (!isAppInForeground(context)) {
            topIntent.putExtra("isStartByPush", true);
        }
        switch (type) {
            case "system.msg":
                topIntent.setClass(context, MessageListActivity.class);
                break;
            case "message.send":
                // The sender's uid is stored as "toUid" so the chat screen opens with the person
                // who sent the message.
                String toUid = message.getData().getFromUser().getUid();
                String nickName = message.getData().getFromUser().getNickname();
                // Routes to the customer-service chat when the sender matches the stored
                // "customeService" preference (default ""); for example, stored "1001" with sender
                // "1001" opens CustomerServiceChatActivity, while sender "2002" opens
                // ChatActivity.
                if (TextUtils.equals(toUid, AppPreferences.getInstance().getString("customeService", ""))) {
                    topIntent.setClass(context, CustomerServiceChatActivity.class);
                } else {
                    topIntent.setClass(context, ChatActivity.class);
                }
                topIntent.putExtra("toUid", toUid);
                topIntent.putExtra("to_nickname", nickName);
                break;
            // Any other type, including an unknown one, opens MainActivity.
            default:
                topIntent.setClass(context, MainActivity.class);
                break;
        }
        // 使用PendingIntent
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, topIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The PendingIntent above uses request code 1 with FLAG_UPDATE_CURRENT, so a later message
        // aimed at the same Activity reuses it and replaces its extras, such as an older chat's
        // toUid; showNotification's request code 0 keeps its intents apart.
        CharSequence name = context.getString(R.string.app_name);
        // Creating a channel whose id already exists does not change its importance, so
        // IMPORTANCE_LOW only takes effect the first time "default_push" is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("default_push", name, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            // On O and later, sound and vibration follow the channel's settings rather than
            // setDefaults; the text reads message.data.data.msg, so a missing nested object throws
            // here.
            builder = new Notification.Builder(context, "default_push")
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(message.getData().getData().getMsg())
                    .setContentIntent(pendingIntent) // 设置PendingIntent
                    .setWhen(System.currentTimeMillis()) // 设置通知时间
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(com.common.sns.R.mipmap.logo);
        } else {
            // Pre-O builder takes no channel id; it carries the same title, text and tap intent as
            // the O branch.
            builder = new Notification.Builder(context)
                    .setContentTitle(context.getString(R.string.app_name)) //设置通知标题
                    .setContentText(message.getData().getData().getMsg()) //设置通知内容
                    .setSmallIcon(com.common.sns.R.mipmap.logo)//设置通知小图标
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent); // 设置PendingIntent
        }

        // Always posts under id 8532, so each new message from this path replaces the previous one
        // instead of stacking, and it never collides with showNotification's ids 0 and 1.
        notificationManager.notify(notificationId, builder.build());
    }

    private int notificationCounter = 0;
    /**
     * Fixed id used by showMessageNotification for every post.
     */
    private int notificationId = 8532;

    /**
     * 通知消息
     *
     * @param context
     * @param customData
     */
    public void showNotification(Context context, String customData) {
        // Everything from parsing to posting sits in this try, so bad JSON, a missing nested field
        // or a null payload all end in the generic notification posted by the catch block.
        try {
            Gson gson = new Gson();
            Notification notification = null;
            // Routing is by substring: any payload containing "message.send" anywhere is parsed as
            // a UmengBean, and a null customData throws here and goes straight to the fallback.
            if (customData.contains("message.send")) {
                UmengBean sysMessage = gson.fromJson(customData, new TypeToken<UmengBean>() {
                }.getType());
                this.notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent topIntent = new Intent();
                String type = sysMessage.getType();
                // Other types in this branch open MainActivity; unlike showMessageNotification,
                // there is no customer-service check and no isStartByPush extra.
                switch (type) {
                    case "message.send":
                        String toUid = sysMessage.getData().getFromUser().getUid();
                        String nickName = sysMessage.getData().getFromUser().getNickname();
                        topIntent.setClass(context, ChatActivity.class);
                        topIntent.putExtra("toUid", toUid);
                        topIntent.putExtra("to_nickname", nickName);
                        break;
                    default:
                        topIntent.setClass(context, MainActivity.class);
                        break;
                }
                // 使用PendingIntent
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, topIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Channel "0x111" is shared by both branches and by the fallback, so all of
                    // them use the importance fixed when the channel was first registered.
                    NotificationChannel channel = new NotificationChannel("0x111", "GSB",
                            NotificationManager.IMPORTANCE_LOW);
                    notificationManager.createNotificationChannel(channel);
                    // The expanded view shows the message body with the sender's nickname as its
                    // title.
                    Notification.BigTextStyle style = new Notification.BigTextStyle()
                            .bigText(sysMessage.getData().getData().getMsg())
                            .setBigContentTitle(sysMessage.getData().getFromUser().getNickname());
                    notification = new Notification.Builder(context, "0x111")
                            .setStyle(style)
                            .setAutoCancel(true)
                            .setLights(Color.GREEN, 1000, 2000)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(com.common.sns.R.mipmap.logo)
                            .build();
                } else {
                    // Below O, the support-library builder is used without a channel id; the style
                    // mirrors the O branch.
                    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle()
                            .bigText(sysMessage.getData().getData().getMsg())
                            .setBigContentTitle(sysMessage.getData().getFromUser().getNickname());
                    notification = new NotificationCompat.Builder(context)
                            .setStyle(style)
                            .setSmallIcon(com.common.sns.R.mipmap.logo)
                            .setVibrate(new long[]{1 * 1000})
                            .setLights(Color.GREEN, 1000, 2000)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .build();
                }
            } else {
                // Every payload that does not contain "message.send" is read as a SystemBean with
                // its own type set.
                SystemBean sysMessage = gson.fromJson(customData, new TypeToken<SystemBean>() {
                }.getType());
                String type = sysMessage.getType();
                this.notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent topIntent = new Intent();
                String url;
                switch (type) {
                    case "system.h5":
                        String token = UserPrefs.getInstance().getString("user_token", "");
                        // The uid and token are appended with "&" when the URI already has a query
                        // and with "?" otherwise; for example, "/page" becomes
                        // "/page?uid=42&token=t" and "/page?a=1" becomes
                        // "/page?a=1&uid=42&token=t". The defaults are uid "0" and an empty token,
                        // and nothing is URL-encoded.
                        if (sysMessage.getData().getUri().contains("?")) {
                            url = sysMessage.getData().getUri() + "&uid=" + UserPrefs.getInstance().getString("user_uid", "0") + "&token=" + token;
                        } else {
                            url = sysMessage.getData().getUri() + "?uid=" + UserPrefs.getInstance().getString("user_uid", "0") + "&token=" + token;
                        }
                        // An external browser is used only when the final URL contains
                        // "goto_browser=1" and a browser activity resolves; this check means
                        // buildBrowserIntent finds one too, so topIntent does not become null
                        // here.
                        if ((url.contains("goto_browser=1")) && findBrowserActivity(context) != null) {
                            topIntent = buildBrowserIntent(context, url);
                        } else {
                            // Otherwise the page opens in WebActivity with an empty title.
                            topIntent.setClass(context, WebActivity.class);
                            topIntent.putExtra("url", url);
                            topIntent.putExtra("title", "");
                        }
                        break;
                    case "system.coin":
                        topIntent.setClass(context, CoinActivity.class);
                        break;
                    case "system.vip":
                        topIntent.setClass(context, VipActivity.class);
                        break;
                    case "system.msg":
                        topIntent.setClass(context, MessageListActivity.class);
                        break;
                    case "user.info":
                        topIntent.setClass(context, UserInfoActivity.class);
                        // The profile screen gets the message's to_uid under the same "toUid" key
                        // that the chat screens use.
                        topIntent.putExtra("toUid", sysMessage.getData().getTo_uid());
                        break;
                    case "app.home":
                        topIntent.setClass(context, MainActivity.class);
                        break;
                    case "user.match":
                        topIntent.setClass(context, MainActivity.class);
                        // Opens the main screen with Match_Type "1" instead of the plain home
                        // screen that "app.home" gives.
                        topIntent.putExtra("Match_Type", "1");
                        break;
                    case "system.customer_service":
                        topIntent.setClass(context, CustomerServiceActivity.class);
                        break;
                    default:
                        topIntent.setClass(context, MainActivity.class);
                        break;
                }
                // 使用PendingIntent
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, topIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // System messages use their content as the expanded text and the app name as the
                // title, since they have no sender.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel("0x111", "GSB",
                            NotificationManager.IMPORTANCE_LOW);
                    notificationManager.createNotificationChannel(channel);
                    Notification.BigTextStyle style = new Notification.BigTextStyle()
                            .bigText(sysMessage.getData().getContent())
                            .setBigContentTitle(context.getString(R.string.app_name));
                    notification = new Notification.Builder(context, "0x111")
                            .setStyle(style)
                            .setAutoCancel(true)
                            .setLights(Color.GREEN, 1000, 2000)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(com.common.sns.R.mipmap.logo)
                            .build();
                } else {
                    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle()
                            .bigText(sysMessage.getData().getContent())
                            .setBigContentTitle(context.getString(R.string.app_name));
                    notification = new NotificationCompat.Builder(context)
                            .setStyle(style)
                            .setSmallIcon(com.common.sns.R.mipmap.logo)
                            .setVibrate(new long[]{1 * 1000})
                            .setLights(Color.GREEN, 1000, 2000)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .build();
                }
            }

            // Every successful custom message posts under id 0, replacing the last one, while the
            // fallback's id 1 lets an error notice appear beside it.
            this.notificationManager.notify(0, notification);
        } catch (Exception e) {
            // The manager is fetched again here because the exception may have been thrown before
            // the field was assigned.
            this.notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = null;
            // 使用PendingIntent
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("0x111", "GSB",
                        NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
                // The fallback shows a fixed text with the app name as title and a tap intent that
                // opens MainActivity.
                Notification.BigTextStyle style = new Notification.BigTextStyle()
                        .bigText("偶遇就来美聊！")
                        .setBigContentTitle(context.getString(R.string.app_name));
                notification = new Notification.Builder(context, "0x111")
                        .setStyle(style)
                        .setAutoCancel(true)
                        .setLights(Color.GREEN, 1000, 2000)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(com.common.sns.R.mipmap.logo)
                        .build();
            } else {
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle()
                        .bigText("偶遇就来美聊！")
                        .setBigContentTitle(context.getString(R.string.app_name));
                notification = new NotificationCompat.Builder(context)
                        .setStyle(style)
                        .setSmallIcon(com.common.sns.R.mipmap.logo)
                        .setVibrate(new long[]{1 * 1000})
                        .setLights(Color.GREEN, 1000, 2000)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .build();
            }
            // Posts under id 1 before printing the stack trace, so a repeated failure replaces the
            // previous fallback notice.
            this.notificationManager.notify(1, notification);
            e.printStackTrace();
        }
    }

    /**
     * 根据浏览器跳转
     *
     * @param context
     * @param url
     * @return
     */
    private static Intent buildBrowserIntent(Context context, String url) {
        // Builds an explicit VIEW intent aimed at the first browser found and starts it in a new
        // task; returns null when no browser resolves.
        ActivityInfo bestActivity = findBrowserActivity(context);
        if (bestActivity != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setClassName(bestActivity.packageName, bestActivity.name);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
        return null;
    }

    private static ActivityInfo findBrowserActivity(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setDataAndType(Uri.parse("http://"), null);

        // GET_RESOLVED_FILTER adds the matching IntentFilter to each result; only activityInfo is
        // read here.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        if (activities.size() > 0) {
            return activities.get(0).activityInfo;
        }

        return null;
    }

}
