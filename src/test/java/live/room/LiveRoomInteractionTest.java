/*
 * Tests what happens inside the call through the Live fixture: follow, guard, chat and message
 * filtering, coin and points gifts, recharge on a short balance, and playing arriving gifts,
 * including downloaded frame folders. It also covers game invites in both directions, WeChat
 * unlock and recommendation, and the camera, beauty, mute, masking and window-swap controls. Each
 * test opens the room as user ("1") or anchor ("2"), acts through clicks, dialog taps or EventBus
 * posts, and checks views, toasts, the latest dialog, UserPrefs or the server state. Server state
 * edited before open sets up a case, such as a low coin balance.
 */
package live.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.common.sns.bean.BaseBean;
import com.google.gson.JsonObject;
import com.raldalor.npl.R;
import com.raldalor.npl.bean.AddAttentionEvent;
import com.raldalor.npl.bean.GiftBean;
import com.raldalor.npl.bean.GiftSocketBean;
import com.raldalor.npl.bean.MaskingDataBean;
import com.raldalor.npl.bean.MessageSocketBean;
import com.raldalor.npl.bean.PopupBean;
import com.raldalor.npl.bean.SendGameSocketBean;
import com.raldalor.npl.bean.SocketBaseBean;
import com.raldalor.npl.bean.WxRecommendBean;
import com.raldalor.npl.utils.DensityUtil;
import com.raldalor.npl.utils.GiftFileUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.ui.dialog.GameInviteDialog;
import app.ui.dialog.GameSelectDialog;
import app.ui.dialog.RechargeDialog;
import app.ui.dialog.WechatUnlockDialog;
import cn.raldalor.nplhx.AppPreferences;
import cn.raldalor.nplhx.LoginHelper;
import com.google.gson.reflect.TypeToken;
import cn.raldalor.nplhx.UserPrefs;
import cn.raldalor.nplhx.UserState;
import live.widget.BeautyDialog;
import live.widget.ChatInputDialog;
import testsupport.Backend;

/** What the two sides do during the call: follow, guard, chat, gifts, games, WeChat and the video controls. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomInteractionTest {
    private final Live live = new Live();

    @After
    public void close() {
        live.close();
    }

    /**
     * Reads the resource id the ImageView's drawable was created from, so the follow state is
     * checked by its icon.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) live.v(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void followAndUnfollow() {
        live.open("1", true);
        live.click(R.id.follow_btn);
        // The icon switches only after the follow request is answered, hence the await.
        Backend.await(() -> icon(R.id.follow_btn) == R.mipmap.icon_live_attention);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, live.state().getAsJsonArray("follows").size());
        live.click(R.id.follow_btn);
        Backend.await(() -> icon(R.id.follow_btn) == R.mipmap.icon_live_un_attention);
        assertEquals(0, live.state().getAsJsonArray("follows").size());
        // An AddAttentionEvent(true) posted on EventBus sets the followed icon directly, without a
        // request.
        EventBus.getDefault().post(new AddAttentionEvent(true));
        assertEquals(R.mipmap.icon_live_attention, icon(R.id.follow_btn));
    }

    @Test
    public void guardOpenedInPopupThenCompetedForAgain() {
        live.open("1", true);
        live.click(R.id.iv_open_guard);
        ShadowDialog.getLatestDialog().findViewById(R.id.guard_open_btn).performClick();
        // coinNum becoming "20" marks the guard purchase as answered; the server then maps anchor
        // 10002 to guard 10001.
        Backend.await(() -> "20".equals(UserPrefs.getInstance().getString("coinNum", "")));
        assertEquals("10001", live.state().getAsJsonObject("guards").get("10002").getAsString());
        live.click(R.id.tv_compete_guard);
        // Competing while already the guard still sends exactly one compete request and ends in
        // this toast.
        Backend.await(() -> "你已是TA的守护".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, live.requests("api/Room.Guard/compete"));
    }

    private int listBottom() {
        // The list's bottom margin is raised above 70dp while the chat input is open and returns
        // to 17 when it closes.
        return ((ViewGroup.MarginLayoutParams) live.v(R.id.message_rv).getLayoutParams()).bottomMargin;
    }

    @Test
    public void chatSendsTypedTextMovesListAndShowsLinesOfThisRoom() {
        live.open("1", true);
        live.click(R.id.keyboard_img);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChatInputDialog);
        EditText input = (EditText) Live.find(Live.dialog(), "说点什么...");
        assertTrue(listBottom() > DensityUtil.getInstance().dp2px(live.a, 70));
        input.setText("你好");
        live.tap(Live.dialog(), "发送");
        Backend.await(() -> input.length() == 0);
        assertEquals("你好", live.room().getAsJsonArray("messages").get(0).getAsJsonObject().get("message").getAsString());

        ShadowDialog.getLatestDialog().dismiss();
        live.idle(0);
        assertEquals(17, listBottom());
        // Only lines for room 5001 with type "1" are listed: the "topic" line and the room 6000
        // line are dropped, so one line remains.
        String line = "{data:{fromUser:{uid:'10002',nickname:'阿青',user_type:'2'},data:{room_id:'%s',type:'%s',msg:'hi'}}}";
        // TypeToken keeps the generic type SocketBaseBean<MessageSocketBean>, which a Class object
        // can't express, so Gson fills the nested data.
        java.lang.reflect.Type type = new TypeToken<SocketBaseBean<MessageSocketBean>>() {
        }.getType();
        live.push(String.format(line, "5001", "1"), type);
        live.push(String.format(line, "5001", "topic"), type);
        live.push(String.format(line, "6000", "1"), type);
        ListView messages = live.v(R.id.message_rv);
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("阿青: hi", ((TextView) messages.getAdapter().getView(0, null, messages)).getText().toString());
    }

    @Test
    public void userSendsCoinGiftAndPanelDismissShowsListAgain() {
        live.open("1", true);
        // The four gifts and the coin balance must be loaded before the panel opens, or it would
        // show no gift or balance.
        Backend.await(() -> live.a.giftUtil.getGiftList().size() == 4 && !UserPrefs.getInstance().getString("coinNum", "").isEmpty());
        live.click(R.id.gift_img);
        assertEquals(View.GONE, live.v(R.id.message_rv).getVisibility());
        assertNotNull(Live.find(Live.dialog(), "金币：120"));
        live.tap(Live.dialog(), "赠送");
        // Coin going from 120 to 110 shows a 10-coin gift was charged, and is_integral "0" marks
        // payment in coin.
        Backend.await(() -> live.user(0).get("coin").getAsString().equals("110"));
        assertEquals("0", live.state().getAsJsonArray("gift_logs").get(0).getAsJsonObject().get("is_integral").getAsString());
        ShadowDialog.getLatestDialog().dismiss();
        live.idle(0);
        assertEquals(View.VISIBLE, live.v(R.id.message_rv).getVisibility());
    }

    @Test
    public void coinShortOpensRechargeWithPackages() {
        // A balance of 5, below the 10 charged in the gift test above, makes the send open
        // RechargeDialog.
        live.user(0).addProperty("coin", "5");
        live.open("1", true);
        Backend.await(() -> live.a.giftUtil.getGiftList().size() == 4 && "5".equals(UserPrefs.getInstance().getString("coinNum", "")));
        live.click(R.id.gift_img);
        live.tap(Live.dialog(), "赠送");
        assertTrue(ShadowDialog.getLatestDialog() instanceof RechargeDialog);
        assertNotNull(Live.find(Live.dialog(), "当前金币：5"));
        assertNotNull(Live.find(Live.dialog(), "60金币    ￥6"));
    }

    @Test
    public void anchorSignedInSeesHerPointsSendsPointsGiftAndPointsPopupRefreshesThem() {
        // she signs in by one-key login, the token carrying her number
        live.user(1).getAsJsonArray("keys").add("13900000002");
        new LoginHelper(Robolectric.buildActivity(MainActivity.class).setup().get()).onLoginTokenReceived("13900000002.n1");
        // Sign-in stores her 500 points in UserPrefs, awaited before the room opens so the panel
        // can show them.
        Backend.await(() -> "500".equals(UserPrefs.getInstance().getString("points", "")));
        live.open("2", true);
        Backend.await(() -> live.a.giftUtil.getGiftList().size() == 4);
        live.click(R.id.btn_user_gift_send);
        assertNotNull(Live.find(Live.dialog(), "积分：500"));
        live.tap(Live.dialog(), "赠送");
        // Points drop from 500 to 480, and the gift log records is_integral "1" for points
        // payment.
        Backend.await(() -> "480".equals(UserPrefs.getInstance().getString("points", "")));
        assertEquals("1", live.state().getAsJsonArray("gift_logs").get(0).getAsJsonObject().get("is_integral").getAsString());
        // A "u_points" popup refreshes the panel's points text to the anchor_points value.
        live.push("{type:'popup',data:{popup_type:'u_points',anchor_points:'999'}}", PopupBean.class);
        assertNotNull(Live.find(Live.dialog(), "积分：999"));
    }

    @Test
    public void arrivingGiftIsPlayedFromItsListWithRepeatCount() {
        live.open("1", true);
        Backend.await(() -> live.a.giftUtil.getGiftList().size() == 4);
        live.settle();
        // The same gift_id plays as different gifts depending on is_integral, and a repeat of 1
        // adds no count suffix.
        live.push("{data:{is_integral:'1',gift_id:1,repeat_num:3}}", GiftSocketBean.class);
        TextView played = (TextView) ((ViewGroup) live.v(R.id.gift_item_view)).getChildAt(0);
        assertEquals("小雨 送出 棒棒糖 x3", played.getText().toString());
        live.push("{data:{is_integral:'0',gift_id:1,repeat_num:1}}", GiftSocketBean.class);
        assertEquals("小雨 送出 玫瑰", played.getText().toString());
    }

    @Test
    public void downloadedGiftGetsItsFolderAndPlaysItsFrames() throws Exception {
        live.open("1", true);
        Backend.await(() -> live.a.giftUtil.getGiftList().size() == 4);
        live.settle();
        // A BaseBean whose msg is the file name marks that gift's file as downloaded, and the gift
        // at index 1 is given the folder GiftFileUtil builds from id "2".
        live.push("{code:'0',msg:'car.svga'}", BaseBean.class);
        GiftBean car = live.a.giftUtil.getGiftList().get(1);
        assertEquals(GiftFileUtil.getFilesFold("2", "car.svga"), car.getFilesFold());
        File fold = new File(car.getFilesFold());
        // mkdirs returning true proves the folder didn't exist yet; the frames are written so the
        // large player has files to show.
        assertTrue(fold.mkdirs());
        for (String frame : new String[]{"0.png", "1.png"}) {
            Files.write(new File(fold, frame).toPath(), new byte[]{1});
        }
        assertEquals(View.GONE, live.v(R.id.large_gift_image_view).getVisibility());
        live.push("{data:{is_integral:'0',gift_id:2,repeat_num:1}}", GiftSocketBean.class);
        assertEquals(View.VISIBLE, live.v(R.id.large_gift_image_view).getVisibility());
    }

    @Test
    public void userInvitesToTheFirstGame() {
        live.open("1", true);
        live.click(R.id.iv_user_status);
        // Both the dialog and two list requests are awaited before inviting, so the first game is
        // loaded.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof GameSelectDialog && live.requests("api/Room.Game/lists") == 2);
        live.settle();
        live.tap(Live.dialog(), "发送邀请");
        Backend.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject log = live.state().getAsJsonArray("game_logs").get(0).getAsJsonObject();
        assertEquals("1|10001|10002", log.get("game_id").getAsString() + "|" + log.get("from_uid").getAsString() + "|" + log.get("to_uid").getAsString());
    }

    @Test
    public void anchorAgreesToUsersInviteButIgnoresItsOwnEcho() {
        // A pending game log (status "0") is seeded before open so the anchor's agreement has a
        // record to update.
        live.state().add("game_logs", live.gson.toJsonTree(java.util.Collections.singletonList(java.util.Map.of(
                "log_id", "1", "game_id", "2", "game_name", "大冒险", "from_uid", "10001", "to_uid", "10002", "status", "0"))));
        live.open("2", true);
        String invite = "{fromUser:{uid:'%s'},data:{log_id:'1',game_id:'2',game_name:'大冒险'}}";
        // An invite whose sender is the anchor herself opens no dialog; the one from user 10001
        // opens GameInviteDialog.
        live.push(String.format(invite, "10002"), SendGameSocketBean.class);
        assertNull(ShadowDialog.getLatestDialog());
        live.push(String.format(invite, "10001"), SendGameSocketBean.class);
        assertTrue(ShadowDialog.getLatestDialog() instanceof GameInviteDialog);
        assertNotNull(Live.find(Live.dialog(), "用户邀请你一起玩「大冒险」"));
        live.tap(Live.dialog(), "同意");
        Backend.await(() -> "1".equals(live.state().getAsJsonArray("game_logs").get(0).getAsJsonObject().get("status").getAsString()));
    }

    @Test
    public void recommendedWechatIsUnlockedForCoinOrResetWhenShort() {
        live.user(0).addProperty("coin", "10");
        // firstCharge starts false, so the assertion after the failed unlock shows the short
        // answer set it.
        UserState.firstCharge = false;
        live.open("1", true);
        live.push("{}", WxRecommendBean.class);
        assertTrue(ShadowDialog.getLatestDialog() instanceof WechatUnlockDialog);
        View dialog = Live.dialog();
        assertNotNull(Live.find(dialog, "对方向你发来她的个人微信"));
        live.tap(dialog, "30金币解锁");
        // With only 10 coins the unlock fails and the same button stays in the dialog.
        Backend.await(() -> Live.find(dialog, "30金币解锁") != null);
        // the short answer (1004) says she has never recharged
        assertTrue(UserState.firstCharge);
        live.user(0).addProperty("coin", "120");
        live.tap(dialog, "30金币解锁");
        // At 120 coins the unlock succeeds, showing the WeChat id and leaving 90, so the unlock
        // costs 30.
        Backend.await(() -> Live.find(dialog, "微信号：aqing_0520") != null);
        assertEquals("90", live.user(0).get("coin").getAsString());
    }

    @Test
    public void anchorRecommendsHerWechat() {
        live.open("2", true);
        live.click(R.id.buy_wechat);
        Backend.await(() -> "发送微信成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("10001", live.state().getAsJsonArray("wx_recommends").get(0).getAsJsonObject().get("to_uid").getAsString());
    }

    @Test
    public void videoControls() {
        live.open("1", true);
        // The drawer starts open at the end edge when the room opens.
        assertTrue(((DrawerLayout) live.v(R.id.drawer_layout)).isDrawerOpen(Gravity.END));
        live.click(R.id.switch_camera_img);
        assertTrue(live.called("switchCamera()"));

        live.click(R.id.meiyan_img);
        // The blur SeekBar is the second child of the label's parent; one DPAD_RIGHT step raises
        // it, so the engine gets new beauty options and blur_level 0.55 is saved.
        SeekBar blur = (SeekBar) ((ViewGroup) ((ViewGroup) Live.find(Live.dialog(), "磨皮").getParent())).getChildAt(1);
        blur.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(ShadowDialog.getLatestDialog() instanceof BeautyDialog);
        assertTrue(live.called("setBeautyEffectOptions(true, 1, 0.5, 0.55, 0.1, 0.3)"));
        assertEquals(0.55f, AppPreferences.getInstance().getFloat("blur_level", 0), 0.001);

        live.click(R.id.user_close_video_cb);
        assertEquals("摄像头已关闭，对方无法看到", ShadowToast.getTextOfLatestToast());
        assertTrue(live.called("muteLocalVideoStream(true)"));
        assertEquals(View.GONE, live.v(R.id.user_close_video_cb).getVisibility());
        // The camera toggle is hidden right after muting and visible again once 2,800 ms of looper
        // time have run.
        live.idle(2_800);
        assertEquals(View.VISIBLE, live.v(R.id.user_close_video_cb).getVisibility());

        // Masking status "1" shows addview_container and status "0" hides it again.
        live.push("{data:{status:'1'}}", MaskingDataBean.class);
        assertEquals(View.VISIBLE, live.v(R.id.addview_container).getVisibility());
        live.push("{data:{status:'0'}}", MaskingDataBean.class);
        assertEquals(View.GONE, live.v(R.id.addview_container).getVisibility());
    }

    @Test
    public void tappingWindowsSwapsVideosAndAnchorSeesRemoteMute() {
        live.open("2", true);
        live.join();
        live.rtc().onFirstRemoteVideoDecoded(10001, 1280, 720, 0);
        View remote = live.v(R.id.remote_video_layout);
        // The small width is captured first: clicking the remote window enlarges it, and clicking
        // the local window restores that width.
        int small = remote.getLayoutParams().width;
        live.click(R.id.remote_video_layout);
        assertTrue(remote.getLayoutParams().width > small);
        live.click(R.id.local_video_layout);
        assertEquals(small, remote.getLayoutParams().width);
        // The far side muting its video shows local_video_mask_layout, and unmuting hides it.
        live.rtc().onUserMuteVideo(10001, true);
        assertEquals(View.VISIBLE, live.v(R.id.local_video_mask_layout).getVisibility());
        live.rtc().onUserMuteVideo(10001, false);
        assertEquals(View.GONE, live.v(R.id.local_video_mask_layout).getVisibility());
    }
}
