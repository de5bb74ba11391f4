/*
 * Prints a report of one live-room session instead of asserting anything. After the anchor's RTC
 * events and the heartbeat have been handled, it prints the RTC engine's recorded calls, the
 * server's request log without analytics entries, the first room record and the visibility and
 * text of five views. The activity is then torn down through pause, stop and destroy, and the
 * Backend's server is stopped. Output can only be trusted if each await has returned, since no
 * assertion stops the run earlier.
 */
package host;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.raldalor.npl.R;
import com.raldalor.npl.bean.LiveHeartBean;
import com.raldalor.npl.bean.MatchSuccessInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.raldalor.nplhx.UserPrefs;
import io.agora.rtc2.RtcEngine;
import live.room.LiveRoomActivity;
import testsupport.Backend;

/** Opens the live room for user 10001 matched with anchor 10002, plays the anchor's join and one heartbeat. */
@RunWith(RobolectricTestRunner.class)
public class StartLive {
    @Test
    public void start() {
        // The Backend is built first because the match below is read from its server state.
        Backend backend = new Backend();
        UserPrefs.getInstance().putString("user_uid", "10001");
        UserPrefs.getInstance().putString("user_token", "user-10001-token");
        UserPrefs.getInstance().putString("userType", "1");
        Gson gson = new Gson();
        // The first entry of the server's "matches" array is mapped by Gson into MatchSuccessInfo
        // and passed as the "matchInfo" extra, so the activity opens the room the server knows
        // about.
        MatchSuccessInfo match = gson.fromJson(backend.server.state().getAsJsonArray("matches").get(0), MatchSuccessInfo.class);
        Intent intent = new Intent().putExtra("matchInfo", match).putExtra("canCancel", true);
        ActivityController<LiveRoomActivity> room = Robolectric.buildActivity(LiveRoomActivity.class, intent).setup();
        LiveRoomActivity activity = room.get();

        // the media server: the anchor joins, its first frame arrives
        RtcEngine.last().getHandler().onUserJoined(10002, 0);
        RtcEngine.last().getHandler().onFirstRemoteVideoDecoded(10002, 1280, 720, 0);
        // The buy_wechat view becoming shown is taken as the sign that the anchor's join has been
        // handled.
        Backend.await(() -> activity.findViewById(R.id.buy_wechat).isShown());
        // the socket: a heartbeat, both in, 2 min of coin left
        EventBus.getDefault().post(gson.fromJson("{\"status\":\"1\",\"total_time\":\"5\",\"surplus_time\":\"120\"}", LiveHeartBean.class));
        Backend.await(() -> true);

        System.out.println("== RTC engine calls: " + RtcEngine.last().getCalls());
        System.out.println("== server requests (less the analytics): "
                + backend.server.state().getAsJsonArray("requests").toString().replaceAll("\"api/user\\.info/(appClick|clickPage)\",?", "").replace(",]", "]"));
        System.out.println("== room 5001: " + backend.server.state().getAsJsonArray("rooms").get(0));
        // Every listed id is cast to TextView, so adding a non-text view id throws
        // ClassCastException. isShown reports hidden when the view or any ancestor is not visible.
        for (int id : new int[]{R.id.nick_name_tv, R.id.tv_id, R.id.buy_wechat, R.id.gold_lack_tips_tv, R.id.total_time_tv}) {
            TextView view = activity.findViewById(id);
            System.out.println("== view " + activity.getResources().getResourceEntryName(id) + ": "
                    + (view.isShown() ? "shown \"" + view.getText() + "\"" : "hidden"));
        }
        // Any child inside remote_video_layout counts as the remote video being shown.
        System.out.println("== remote video shown: " + (((ViewGroup) activity.findViewById(R.id.remote_video_layout)).getChildCount() > 0));
        room.pause().stop().destroy();
        backend.server.stop();
    }
}
