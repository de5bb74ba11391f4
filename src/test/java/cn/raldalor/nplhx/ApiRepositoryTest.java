/*
 * Robolectric tests for ApiRepository and HttpConfig. Requests go to a MockWebServer or to the
 * Backend test server, and results are collected in two lists: answers gathers what the callback
 * receives, and events gathers every EventBus post. Response codes are mostly fed straight to
 * handleResponse or handleResultCode. For codes that show dialogs, topActivity first builds a
 * MainActivity and reports it as the running task's top activity.
 */
package cn.raldalor.nplhx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.common.sns.bean.ChargeObjBean;
import com.common.sns.bean.FirstChargeObjBean;
import com.google.gson.JsonObject;
import com.raldalor.majiabao.login.activity.VestLoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import live.room.MainActivity;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import swb.npi.common.BaseApplication;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class ApiRepositoryTest {
    /**
     * Each test gets its own Backend, and stop shuts its server down.
     */
    private final Backend backend = new Backend();
    private final List<Object> events = new ArrayList<>();
    private final List<Object> answers = new ArrayList<>();
    /**
     * Success records the raw result; failure records the literal "fail". Tests compare against
     * the last entry, so the order of entries matters.
     */
    private final ResultCallback callback = new ResultCallback() {
        @Override
        public void onSuccess(Object result) {
            answers.add(result);
        }

        @Override
        public void onFail(Object result) {
            answers.add("fail");
        }
    };

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        backend.server.stop();
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    private Activity topActivity() {
        // Setting the task list lets code that asks ActivityManager for the top activity find this
        // MainActivity and show dialogs on it.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        return activity;
    }

    private void respond(String code, String data) {
        // The message is a fixed text plus "m" and the code, so each case's expected answer can be
        // written out. For code "1039" the message ends in "m1039".
        ApiRepository.getInstance().handleResponse("{\"code\":\"" + code + "\",\"msg\":\"余额不足m" + code
                + "\",\"data\":" + data + "}", callback);
    }

    @Test
    public void requestsCarryParametersAndCookie() throws Exception {
        MockWebServer mock = new MockWebServer();
        mock.enqueue(new MockResponse().setBody("{\"code\":\"0\",\"msg\":\"ok\",\"data\":{\"n\":1}}"));
        mock.enqueue(new MockResponse().setBody("{\"code\":\"0\",\"msg\":\"ok\"}"));
        mock.start();
        // The backup domain is pointed at the mock server with its trailing slash removed, so
        // "api/x/y" resolves to that server.
        AppPreferences.getInstance().putString("apiBackUpDomain", mock.url("").toString().replaceAll("/$", ""));
        UserPrefs.getInstance().putString("user_token", "tok1");
        UserPrefs.getInstance().putString("user_uid", "77");
        HashMap<String, Object> params = new HashMap<>();
        params.put("a", "1");
        ApiRepository.getInstance().request(callback, "get", params, "api/x/y");
        // The request is asynchronous, so the test waits until the callback has delivered before
        // reading what was recorded.
        Backend.await(() -> answers.size() == 1);
        assertEquals("{\"code\":\"0\",\"msg\":\"ok\",\"data\":{\"n\":1}}", answers.get(0));
        RecordedRequest get = mock.takeRequest();
        // For GET, the parameter map becomes the query string.
        assertEquals("GET /api/x/y?a=1 HTTP/1.1", get.getRequestLine());
        String cookie = get.getHeader("Cookie");
        assertTrue(cookie, cookie.contains("token=tok1;") && cookie.contains("uid=77;") && cookie.contains("os=android;"));
        // The Cookie header uses "key=value;" pairs and carries token, uid, os, device_id, normal
        // and package_name.
        assertTrue(cookie, cookie.contains("device_id=") && cookie.contains("normal=1;") && cookie.contains("package_name=npl;"));

        // signed out: no token in the cookie, and the stored uid's default "0"
        UserPrefs.getInstance().clear(RuntimeEnvironment.getApplication());
        ApiRepository.getInstance().request(callback, "post", params, "api/x/z");
        Backend.await(() -> answers.size() == 2);
        RecordedRequest post = mock.takeRequest();
        assertEquals("POST", post.getMethod());
        // For POST, the same map is sent as a form body instead of a query string.
        assertEquals("a=1", post.getBody().readUtf8());
        assertFalse(post.getHeader("Cookie").contains("token="));
        assertTrue(post.getHeader("Cookie").contains("uid=0;"));
        mock.shutdown();
    }

    @Test
    public void reportsReachTheServer() {
        ApiRepository repository = ApiRepository.getInstance();
        repository.reportPageClick("nearby");
        repository.reportUserClick("profile", "10002");
        repository.reportAppClick("9", "room1");
        repository.reportAppClickWithNote("3", "note1", "log1");
        repository.initLogin();
        // Reports are sent in the background, so the test waits until the server holds five of
        // them.
        Backend.await(() -> backend.server.state().has("reports")
                && backend.server.state().getAsJsonArray("reports").size() == 5);
        List<String> seen = new ArrayList<>();
        backend.server.state().getAsJsonArray("reports").forEach(r -> {
            JsonObject report = r.getAsJsonObject();
            // uid is dropped and the entries are sorted, so the check doesn't depend on the user
            // id or on arrival order.
            report.remove("uid");
            seen.add(report.toString());
        });
        Collections.sort(seen);
        assertEquals("[{\"log_id\":\"log1\",\"note\":\"note1\",\"type\":\"3\",\"path\":\"api/user.info/appClick\"},"
                + " {\"log_id\":\"room1\",\"type\":\"9\",\"path\":\"api/user.info/appClick\"},"
                + " {\"path\":\"api/Home.Domain/initlogin\"},"
                + " {\"to_uid\":\"10002\",\"type\":\"profile\",\"path\":\"api/user.info/clickPage\"},"
                + " {\"type\":\"nearby\",\"app_open_id\":\"" + BaseApplication.appOpenId
                + "\",\"path\":\"api/user.info/clickPage\"}]", seen.toString());
    }

    @Test
    public void unauthorizedClearsUserAndOpensLogin() {
        UserPrefs.getInstance().putString("user_token", "stale");
        // The stale token leads the backend to answer this call with 401.
        ApiRepository.getInstance().request(callback, "post", new HashMap<>(), "api/User.Info/getConfig");
        Intent next = null;
        // The login screen starts asynchronously. The loop polls for up to 10 s, running pending
        // work each turn.
        long end = System.currentTimeMillis() + 10_000;
        while (next == null && System.currentTimeMillis() < end) {
            Backend.await(() -> true);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(VestLoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen opens with NEW_TASK and CLEAR_TASK, the token is cleared,
        // "close_wbsocket" is posted and the callback is never called.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertEquals("", UserPrefs.getInstance().getString("user_token", ""));
        assertEquals(Collections.singletonList("close_wbsocket"), events);
        assertTrue(answers.isEmpty());

        // on the login screen itself nothing is cleared or started
        Robolectric.buildActivity(VestLoginActivity.class).create();
        UserPrefs.getInstance().putString("user_token", "kept");
        ApiRepository.getInstance().handleResultCode("401", "");
        assertEquals("kept", UserPrefs.getInstance().getString("user_token", ""));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(started == null || !started.getComponent().getClassName().equals(VestLoginActivity.class.getName()));
    }

    @Test
    public void officialAccountTipCopiesTheAccount() {
        topActivity();
        AppPreferences.getInstance().putString("official_accounts", "npl_official");
        // Code 1003 shows a dialog with the resource text and puts the stored official account on
        // the clipboard.
        respond("1003", "{}");
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(BaseApplication.getInstance().getString(com.common.sns.R.string.apply_for_tencent_number_text),
                message.getText().toString());
        ClipboardManager clipboard = (ClipboardManager) BaseApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("npl_official", clipboard.getText().toString());
    }

    @Test
    public void lowBalancePostsCloseAndFirstChargePackages() {
        UserPrefs.getInstance().putString("user_token", "user-10001-token");
        UserState.firstCharge = false;
        // For 1004, is_first_charge "1" sets UserState.firstCharge. The callback receives the
        // response with its message cut to "m1004".
        respond("1004", "{\"is_first_charge\":\"1\"}");
        assertTrue(UserState.firstCharge);
        assertEquals("{\"code\":\"1004\",\"msg\":\"m1004\",\"data\":{\"is_first_charge\":\"1\"}}", answers.get(0));
        // Two posts follow in order: "close_call_windowmanger", then a ChargeObjBean whose data
        // lists this user's packages, here 11 and 13 but not 14.
        Backend.await(() -> events.size() == 2);
        assertEquals("close_call_windowmanger", events.get(0));
        String packages = (String) ((ChargeObjBean) events.get(1)).getData();
        assertTrue(packages, packages.contains("\"packages\":[{\"id\":\"11\"") && packages.contains("{\"id\":\"13\""));
        assertFalse(packages, packages.contains("\"id\":\"14\""));
    }

    @Test
    public void firstChargeCodesPostTheOffer() {
        UserPrefs.getInstance().putString("user_token", "user-10001-token");
        // Code 10041 posts one FirstChargeObjBean of type "1" that carries both the first-charge
        // data and a charge bean.
        respond("10041", "{}");
        Backend.await(() -> events.size() == 1);
        FirstChargeObjBean offer = (FirstChargeObjBean) events.get(0);
        assertEquals("1", offer.getType());
        assertTrue(((String) offer.getData()).contains("\"is_first_charge\":\"1\""));
        assertTrue(((String) offer.getChargeObjBean().getData()).contains("\"id\":\"11\""));
    }

    @Test
    public void confirmDialogsOpenTheirScreens() {
        // code, screen opened on confirm, what the caller is handed
        String[][] cases = {{"1034", "swb.npi.ab.GY", ""}, {"1035", "swb.npi.ab.GJ", ""}, {"1036", "swb.npi.ab.GK", ""},
                {"1039", "swb.npi.ab.JC", "{\"code\":\"1039\",\"msg\":\"余额不足m1039\",\"data\":{}}"}};
        // For each row, the dialog is showing and the callback got the third column. For 1034 to
        // 1036 that is an empty string; for 1039 it is the whole response. Clicking button1 closes
        // the dialog and starts the screen named in the second column. The top activity is
        // finished afterwards so the next row gets its own.
        for (String[] c : cases) {
            Activity top = topActivity();
            respond(c[0], "{}");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(c[0], dialog.isShowing());
            assertEquals(c[2], answers.get(answers.size() - 1));
            dialog.findViewById(android.R.id.button1).performClick();
            assertFalse(dialog.isShowing());
            ComponentName target = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent();
            assertEquals(c[1], target.getClassName());
            top.finish();
        }
        // an authenticated user gets no authentication dialog
        UserPrefs.getInstance().putString("is_auth", "1");
        topActivity();
        Dialog before = ShadowDialog.getLatestDialog();
        respond("1035", "{}");
        // With is_auth set to "1", code 1035 shows no dialog, so the latest dialog is still the
        // one from before.
        assertTrue(before == ShadowDialog.getLatestDialog());
    }

    @Test
    public void otherCodesPostOrStartScreens() {
        respond("1037", "{}");
        respond("1041", "{}");
        // 1037 and 1041 only post events, in that order.
        assertEquals(List.of("show_auth_dialog", "connect_reset"), events);
        ApiRepository.getInstance().handleResultCode("1007", "");
        assertEquals("swb.npi.ab.IN", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getComponent().getClassName());
        ApiRepository.getInstance().handleResultCode("1008", "");
        assertEquals("swb.npi.ab.FV", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getComponent().getClassName());
        // 1007 and 1008 each start exactly one screen, and no further start is queued.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void cookieAndUserAgentStrings() {
        UserPrefs.getInstance().putString("user_uid", "5");
        UserPrefs.getInstance().putString("user_token", "abc");
        // getCookie joins its fields with "&", unlike the ";" pairs in the request header.
        assertTrue(HttpConfig.getCookie(), HttpConfig.getCookie().startsWith("os=android&uid=5&token=abc&device_id="));
        assertFalse(HttpConfig.getUserAgent().isEmpty());
    }
}
