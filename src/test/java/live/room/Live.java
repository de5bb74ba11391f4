/*
 * Shared fixture for the live-room tests, owning one Backend whose server state holds users,
 * rooms, matches and a request log. open signs in and builds LiveRoomActivity. The other helpers
 * read that state, drive the last RtcEngine's event handler, post socket beans on EventBus,
 * advance the main looper, and find or click views by id or text. open must run before any helper
 * that touches the activity (v, click, join, tap), and each test class calls close from @After to
 * destroy the activity and stop the server.
 */
package live.room;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.raldalor.npl.bean.MatchSuccessInfo;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Type;
import java.time.Duration;

import cn.raldalor.nplhx.UserPrefs;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import testsupport.Backend;

/** The live room as the match screen opens it, with the server stand-in and the RTC stand-in's far side. */
class Live {
    /**
     * JUnit creates a new test instance per test method, and each creates a Live, so every test
     * starts from fresh server state.
     */
    final Backend backend = new Backend();
    final Gson gson = new Gson();
    ActivityController<LiveRoomActivity> controller;
    LiveRoomActivity a;

    /** Signs in as login would (user 10001 for "1", anchor 10002 for "2") and opens the seed's match. */
    LiveRoomActivity open(String userType, boolean canCancel) {
        // Any userType other than "2" signs in as user 10001.
        String uid = "2".equals(userType) ? "10002" : "10001";
        UserPrefs.getInstance().putString("user_uid", uid);
        // The token is read from the server's users array: index 1 when userType is "2", index 0
        // otherwise, matching the uid chosen above.
        UserPrefs.getInstance().putString("user_token", user("2".equals(userType) ? 1 : 0).get("token").getAsString());
        UserPrefs.getInstance().putString("userType", userType);
        MatchSuccessInfo match = gson.fromJson(state().getAsJsonArray("matches").get(0), MatchSuccessInfo.class);
        Intent intent = new Intent().putExtra("matchInfo", match).putExtra("canCancel", canCancel);
        // setup() drives the activity through create, start and resume, so its startup RTC calls
        // and first requests have been made when open returns.
        controller = Robolectric.buildActivity(LiveRoomActivity.class, intent).setup();
        return a = controller.get();
    }

    JsonObject state() {
        return backend.server.state();
    }

    JsonObject room() {
        return state().getAsJsonArray("rooms").get(0).getAsJsonObject();
    }

    JsonObject user(int index) {
        return state().getAsJsonArray("users").get(index).getAsJsonObject();
    }

    IRtcEngineEventHandler rtc() {
        return RtcEngine.last().getHandler();
    }

    boolean called(String call) {
        // Matches the exact call text the last RtcEngine recorded, so arguments must be written
        // just as the engine formats them.
        return RtcEngine.last().getCalls().contains(call);
    }

    /**
     * Counts log entries equal to the path ignoring case, e.g. "api/room.live/joinroom" counts
     * toward "api/Room.Live/joinRoom".
     */
    int requests(String path) {
        int n = 0;
        for (JsonElement each : state().getAsJsonArray("requests")) {
            n += each.getAsString().equalsIgnoreCase(path) ? 1 : 0;
        }
        return n;
    }

    /** The far side joins the channel and the room is joined on the server (the page refreshed). */
    void join() {
        // The far side's uid is the opposite of the signed-in one: 10001 when the anchor is signed
        // in, 10002 otherwise.
        rtc().onUserJoined("2".equals(UserPrefs.getInstance().getString("userType", "")) ? 10001 : 10002, 0);
        // A non-empty buy_wechat text marks the join answer as handled.
        Backend.await(() -> this.<TextView>v(com.raldalor.npl.R.id.buy_wechat).length() > 0);
    }

    /** A socket push, as the socket layer posts it. */
    void push(String json, Type type) {
        EventBus.getDefault().post(gson.fromJson(json, type));
        // idle(0) runs main-looper tasks that are already due, so whatever the post queued has
        // taken effect when push returns.
        idle(0);
    }

    void heart(String status, int total, int surplus) {
        // Gson's fromJson parses leniently, so this single-quoted, unquoted-key text is accepted;
        // heart("1", 30, 3) yields {status:'1',total_time:'30',surplus_time:'3'}.
        push("{status:'" + status + "',total_time:'" + total + "',surplus_time:'" + surplus + "'}", com.raldalor.npl.bean.LiveHeartBean.class);
    }

    void idle(long millis) {
        // idleFor moves the paused main looper's clock forward and runs every task due by then, so
        // delayed timers fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets answers already on their way arrive. */
    void settle() {
        // One second is measured on the wall clock, not the paused looper, giving answers in
        // flight real time to come back.
        long end = System.currentTimeMillis() + 1000;
        Backend.await(() -> System.currentTimeMillis() > end);
    }

    @SuppressWarnings("unchecked")
    <T extends View> T v(int id) {
        return (T) a.findViewById(id);
    }

    void click(int id) {
        v(id).performClick();
        idle(0);
    }

    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The view under root showing exactly this text (or hint), or null. */
    static TextView find(View root, String text) {
        // The whole text or hint must match exactly, not as a substring, and the first match in
        // depth-first order wins.
        if (root instanceof TextView && (text.equals(((TextView) root).getText().toString())
                || text.equals(String.valueOf(((TextView) root).getHint())))) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    void tap(View root, String text) {
        // When no view shows the text, find returns null and this throws NullPointerException,
        // failing the test at that step.
        find(root, text).performClick();
        idle(0);
    }

    void close() {
        // Teardown is skipped when open never ran or the activity is already destroyed, but the
        // server is stopped either way.
        if (controller != null && !a.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        backend.server.stop();
    }
}
