/*
 * Tests the call lifecycle of LiveRoomActivity through the Live fixture. It covers the encoder and
 * join calls made on open, join retries against a closed room, the 15-second wait for a heartbeat,
 * and endings by heartbeat status or by time running out. It also covers each side's low-time tips
 * and countdowns, the back-press guard, a confirmed quit, a server-side close and the close-tip
 * dialog. Timers are driven by Live.idle on the main looper, while server answers are awaited with
 * Backend.await and Live.settle.
 */
package live.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldalor.npl.R;
import com.raldalor.npl.bean.LiveCloseSocketBean;
import com.raldalor.npl.bean.LiveCloseTipsSocketBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ui.dialog.MessageDialog;
import app.ui.dialog.QuitConfirmDialog;
import cn.raldalor.nplhx.AppPreferences;
import testsupport.Backend;

/** Entering the call, its heartbeat and leaving it. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomCallTest {
    private final Live live = new Live();

    @After
    public void close() {
        live.close();
    }

    /**
     * Returns "hidden" for a view that isn't shown, so one assertEquals checks visibility and text
     * together.
     */
    private String text(int id) {
        TextView view = live.v(id);
        return view.isShown() ? view.getText().toString() : "hidden";
    }

    @Test
    public void userEntersJoinsRoomAndShowsTheAnchor() {
        // With user_video_dimension at "3" the user side asks for 960x540, while the anchor test
        // below, without this preference, gets 1280x720.
        AppPreferences.getInstance().putString("user_video_dimension", "3");
        // The room tip is set before open; after the join the message list holds one entry, and
        // none remain 15 seconds after the heartbeat.
        AppPreferences.getInstance().putString("roomTips", "请文明聊天");
        live.open("1", true);
        assertTrue(live.called("enableVideo()"));
        assertTrue(live.called("setVideoEncoderConfiguration(960x540, 15, 0, ORIENTATION_MODE_ADAPTIVE)"));
        assertTrue(live.called("joinChannel(null, room-5001-channel, AgoraWithBeauty, 10001)"));

        live.join();
        // After the join, the server's room lists only the user's uid as joined.
        assertEquals("[\"10001\"]", live.room().get("joined").toString());
        assertEquals("解锁微信", text(R.id.buy_wechat));
        ListView messages = live.v(R.id.message_rv);
        assertEquals(1, messages.getAdapter().getCount());

        live.rtc().onFirstRemoteVideoDecoded(10002, 1280, 720, 0);
        assertTrue(live.called("setupRemoteVideo(10002)"));
        live.heart("1", 3, 600);
        // The activity still being open after 15 seconds shows the heartbeat ended the wait that
        // otherwise times out, as in the no-heartbeat test.
        live.idle(15_000);
        assertEquals(0, messages.getAdapter().getCount());
        assertFalse(live.a.isFinishing());
    }

    @Test
    public void anchorEntersAtDefaultResolutionAndSendsWechat() {
        live.open("2", true);
        assertTrue(live.called("setVideoEncoderConfiguration(1280x720, 15, 0, ORIENTATION_MODE_ADAPTIVE)"));
        assertTrue(live.called("joinChannel(null, room-5001-channel, AgoraWithBeauty, 10002)"));
        live.join();
        assertEquals("发送微信", text(R.id.buy_wechat));
        live.rtc().onFirstRemoteVideoDecoded(10001, 1280, 720, 0);
        assertTrue(live.called("setupRemoteVideo(10001)"));
    }

    @Test
    public void joinIsTriedThreeTimesTwoSecondsApartThenGivenUp() {
        // Marking the seeded room closed makes the server refuse joinRoom, so the retry path runs.
        live.room().addProperty("closed", true);
        live.open("1", true);
        live.rtc().onUserJoined(10002, 0);
        Backend.await(() -> live.requests("api/Room.Live/joinRoom") == 1);
        // settle lets the refusal arrive before the looper is advanced, so the retry delay is
        // already scheduled.
        live.settle();
        // Trace: the first attempt comes at 0 ms. At 1,900 ms the count is still 1, and at 2,000
        // ms the second attempt is sent. Another 2,000 ms brings the third, after which the
        // activity finishes with the closed-room toast.
        live.idle(1_900);
        assertEquals(1, live.requests("api/Room.Live/joinRoom"));
        live.idle(100);
        Backend.await(() -> live.requests("api/Room.Live/joinRoom") == 2);
        live.settle();
        live.idle(2_000);
        Backend.await(() -> live.a.isFinishing());
        assertEquals(3, live.requests("api/Room.Live/joinRoom"));
        assertEquals("房间已关闭", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noHeartbeatWithinFifteenSecondsEndsTheWait() {
        live.open("1", true);
        live.join();
        // With no heartbeat at all, 15,000 ms of looper time after the join ends the call with the
        // timeout toast.
        live.idle(15_000);
        assertTrue(live.a.isFinishing());
        assertEquals("等待超时", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void heartbeatStatus2Finishes() {
        live.open("1", true);
        live.join();
        live.heart("2", 0, 0);
        assertTrue(live.a.isFinishing());
        // Status "2" finishes the activity without a close request to the server, unlike running
        // out of time.
        assertEquals(0, live.requests("api/Room.Live/close"));
    }

    @Test
    public void noTimeLeftClosesTheRoom() {
        live.open("1", true);
        live.join();
        live.heart("1", 30, 0);
        Backend.await(() -> live.a.isFinishing());
        // Running out of time records close_type "1" on the server room; the confirmed quit below
        // records "0".
        assertEquals("1", live.room().get("close_type").getAsString());
        assertEquals("通话结束", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userLowOnTimeSeesTipAndCallEndsTenSecondsAfterZero() {
        live.open("1", true);
        live.join();
        live.heart("1", 30, 3);
        assertEquals("您的金币不足，通话即将结束", text(R.id.gold_lack_tips_tv));
        assertEquals(View.VISIBLE, live.v(R.id.charge_tv).getVisibility());
        // Trace: surplus 3 reaches zero at 3,000 ms and the call ends 10 seconds later at 13,000
        // ms. So at 12,900 ms the activity is still open, and at 13,100 ms it is finishing.
        live.idle(12_900);
        assertFalse(live.a.isFinishing());
        live.idle(200);
        assertTrue(live.a.isFinishing());
    }

    @Test
    public void timeAddedWithinTheTenSecondsKeepsTheRoomOpen() {
        live.open("1", true);
        live.join();
        live.heart("1", 30, 3);
        live.idle(5_000);
        // Five seconds into the countdown, surplus rises to 900. At 15,000 ms, past the 13,000 ms
        // end traced above, the room is still open, so the new time cancelled the pending end.
        live.heart("1", 35, 900);
        live.idle(10_000);
        assertFalse(live.a.isFinishing());
    }

    @Test
    public void anchorSeesTotalTimeAndCountdownUntilTimeIsAddedAgain() {
        live.open("2", true);
        live.join();
        // total_time 65 shows as "01:05" and surplus 120 as "02:00"; one second of looper time
        // moves them to "01:06" and "01:59".
        live.heart("1", 65, 120);
        assertEquals("01:05", text(R.id.total_time_tv));
        assertEquals("对方金币不足，请提醒对方充值", text(R.id.gold_lack_tips_tv));
        assertEquals("02:00", text(R.id.time_remain_tv));
        live.idle(1_000);
        assertEquals("01:06", text(R.id.total_time_tv));
        assertEquals("01:59", text(R.id.time_remain_tv));
        // A heartbeat with 900 seconds left hides the tip and the countdown again.
        live.heart("1", 66, 900);
        assertEquals("hidden", text(R.id.gold_lack_tips_tv));
        assertEquals("hidden", text(R.id.time_remain_tv));
    }

    @Test
    public void backIsRefusedUntilTheCloseTimeHasRun() {
        // With live_close_time "10" and canCancel false, back is refused with a seconds-left
        // toast. After 10,000 ms of looper time, back opens QuitConfirmDialog instead.
        AppPreferences.getInstance().putString("live_close_time", "10");
        live.open("1", false);
        live.join();
        live.heart("1", 1, 900);
        live.a.onBackPressed();
        assertTrue(ShadowToast.getTextOfLatestToast().matches("请在\\d+秒后重试！"));
        live.idle(10_000);
        live.a.onBackPressed();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof QuitConfirmDialog);
    }

    @Test
    public void confirmedQuitClosesWithType0AndLeavesTheRoom() {
        live.open("1", true);
        live.join();
        live.heart("1", 1, 900);
        live.click(R.id.close_img);
        live.tap(Live.dialog(), "确定");
        // Both conditions are awaited because the server's joined list empties only once the leave
        // request is answered.
        Backend.await(() -> live.a.isFinishing() && live.room().get("joined").toString().equals("[]"));
        assertEquals("0", live.room().get("close_type").getAsString());
        // A confirmed quit starts no further screen, unlike the server-side close that sends the
        // anchor to LiveEndActivity.
        assertNull(shadowOf(live.a).getNextStartedActivity());
    }

    @Test
    public void serverCloseTakesAnchorToEndScreenOnce() {
        live.open("2", true);
        live.join();
        live.heart("1", 1, 900);
        live.push("{note:'对方已挂断'}", LiveCloseSocketBean.class);
        assertTrue(live.a.isFinishing());
        Intent end = shadowOf(live.a).getNextStartedActivity();
        assertEquals(LiveEndActivity.class.getName(), end.getComponent().getClassName());
        assertEquals("5001", end.getStringExtra("roomId"));
        assertEquals("10001", end.getStringExtra("toUid"));
        // Finishing again starts no second LiveEndActivity, so the end screen is opened only once.
        live.a.finish();
        assertNull(shadowOf(live.a).getNextStartedActivity());
    }

    @Test
    public void closeTipIsShownInMessageDialog() {
        live.open("1", true);
        // No join is needed: the close tip alone opens the MessageDialog, and the tap fails unless
        // the dialog shows the tip text.
        live.push("{data:{message:'余额不足1分钟'}}", LiveCloseTipsSocketBean.class);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof MessageDialog);
        live.tap(Live.dialog(), "余额不足1分钟");
    }
}
