/*
 * Robolectric tests for the sign-in flow through LoginHelper against the Backend test server.
 * openAuthPage starts the launcher and then the auth page from the intent the launcher queued.
 * Views on that page are found either by their position in a depth-first walk or as the first view
 * of a type. Every path ends in a started screen whose class name awaitStarted waits for, or in a
 * toast or a dialog that the test checks.
 */
package cn.raldalor.nplhx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raldalor.majiabao.login.activity.VestLoginActivity;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.jiguang.verifysdk.api.AuthPageActivity;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest {
    private final Backend backend = new Backend();
    private Activity launcher;
    /**
     * Kept so that a test can pause and resume the auth page after opening it.
     */
    private ActivityController<AuthPageActivity> authPage;

    @After
    public void stop() {
        backend.server.stop();
    }

    /** Starts the launcher and, as the system would, the auth page it asks for. */
    private Activity openAuthPage() {
        launcher = Robolectric.buildActivity(VestLoginActivity.class).setup().get();
        Intent authIntent = shadowOf(launcher).getNextStartedActivity();
        authPage = Robolectric.buildActivity(AuthPageActivity.class, authIntent).setup();
        // Lets background work started while the page opens finish before the test touches the
        // page.
        Backend.await(() -> true);
        return authPage.get();
    }

    /**
     * Pre-order walk that leaves out the parent itself. A child comes before its own children, so
     * the indices used with view depend on the exact layout tree.
     */
    private static List<View> walk(View parent) {
        List<View> list = new ArrayList<>();
        if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                View child = ((ViewGroup) parent).getChildAt(i);
                list.add(child);
                list.addAll(walk(child));
            }
        }
        return list;
    }

    /**
     * Index 21 is the phone option, 23 WeChat, 24 QQ and 25 the tip view, according to what the
     * tests click and check.
     */
    private static View view(Activity page, int index) {
        return walk(page.getWindow().getDecorView()).get(index);
    }

    private static <T extends View> T first(Activity page, Class<T> type) {
        for (View v : walk(page.getWindow().getDecorView())) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        // Failing here means the page holds no view of that type.
        throw new AssertionError(type);
    }

    private static void setBox(Activity page, boolean checked) {
        first(page, CheckBox.class).setChecked(checked);
        // The checkbox listener may start work, so pending tasks run before the test goes on.
        Backend.await(() -> true);
    }

    /** Picks the first item of the confirmation sheet that the option opened. */
    private static void agreeInSheet() {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ActionSheetDialog && sheet.isShowing());
        ((ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        assertFalse(sheet.isShowing());
    }

    private static Intent awaitStarted(String className) {
        Intent[] found = new Intent[1];
        Backend.await(() -> {
            // Each poll takes the next queued start. Starts for other classes are discarded until
            // the wanted class appears or the wait ends.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(className)) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Storing the key and app id for both platforms is what makes the WeChat and QQ options
     * visible, as authPageShowsOptionsByStoredSettings checks.
     */
    private static void enablePlatforms() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.putString("weixin_key", "wxkey");
        prefs.putString("weixin_appid", "wx123");
        prefs.putString("qq_key", "qqkey");
        prefs.putString("qq_appid", "10455");
    }

    @Test
    public void oneKeyLoginReachesNextScreen() {
        Activity page = openAuthPage();
        // The launcher finishes as soon as it has asked for the auth page.
        assertTrue(launcher.isFinishing());
        setBox(page, true);
        // The first Button on the page is the one-key login button.
        first(page, Button.class).performClick();
        // The backend's config sets user_sex_status to "1", so sign-in leads to FS.
        awaitStarted("swb.npi.ab.FS");
        UserPrefs user = UserPrefs.getInstance();
        assertEquals("10100", user.getString("user_uid", ""));
        assertEquals("用户10100", user.getString("nickName", ""));
        assertFalse(user.getString("user_token", "").isEmpty());
        // A successful login stores the user fields and also saves the professions, gift download
        // delay and system config from the server.
        assertEquals("[\"学生\",\"教师\",\"设计师\"]", AppPreferences.getInstance().getString("professions_data", ""));
        assertEquals("3", AppPreferences.getInstance().getString("gift_doneload_delay", ""));
        assertTrue(AppPreferences.getInstance().getString("system_config", "").contains("\"reply_time_limit\":\"60\""));
        assertTrue(page.isFinishing());
        assertTrue(MobclickAgent.getEvents().contains("login_onekey_success"));
    }

    @Test
    public void secondLoginOnTheSameHelperReachesNextScreenAgain() {
        LoginHelper helper = new LoginHelper(Robolectric.buildActivity(live.room.MainActivity.class).setup().get());
        // Two different tokens on the same helper give two users. Each login reaches FS, and the
        // second user's uid, 10101, is the one stored last.
        helper.onLoginTokenReceived("13900000001.a");
        awaitStarted("swb.npi.ab.FS");
        helper.onLoginTokenReceived("13900000002.b");
        awaitStarted("swb.npi.ab.FS");
        assertEquals("10101", UserPrefs.getInstance().getString("user_uid", ""));
    }

    @Test
    public void boxUncheckedShowsHintInsteadOfLogin() {
        Activity page = openAuthPage();
        first(page, Button.class).performClick();
        // With the box unchecked, the button shows a hint toast and no login request stores a
        // user.
        assertEquals("亲，你要勾选下协议啊", ShadowToast.getTextOfLatestToast());
        Backend.await(() -> true);
        assertEquals("", UserPrefs.getInstance().getString("user_uid", ""));
    }

    @Test
    public void revokeChoiceRepeatsLoginWithHandle() {
        // This line number belongs to a user whose account is closing, so login brings up the
        // revoke dialog.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number("13900000003");
        Activity page = openAuthPage();
        setBox(page, true);
        first(page, Button.class).performClick();
        Backend.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog revoke = ShadowDialog.getLatestDialog();
        assertTrue(revoke.isShowing());
        // button1 is the "yes" choice, which repeats the login with the revoke choice and clears
        // the server's closing flag for that user.
        revoke.findViewById(android.R.id.button1).performClick();
        // her own sex status ("0") is laid over the config's
        awaitStarted("swb.npi.ab.FV");
        assertEquals("10003", UserPrefs.getInstance().getString("user_uid", ""));
        JsonObject closing = backend.server.state().getAsJsonArray("users").get(2).getAsJsonObject();
        assertFalse(closing.get("closing").getAsBoolean());
    }

    @Test
    public void weChatUncheckedAsksFirstThenLogsIn() {
        enablePlatforms();
        Activity page = openAuthPage();
        setBox(page, true);
        // Checking and then unchecking leaves the box off, so the WeChat option first opens the
        // confirmation sheet.
        setBox(page, false);
        view(page, 23).performClick();
        agreeInSheet();
        awaitStarted("swb.npi.ab.FS");
        String openid = AppPreferences.getInstance().getMap("map_login").get("openid");
        JsonObject user = backend.server.state().getAsJsonArray("users").get(3).getAsJsonObject();
        // The openid saved in the "map_login" map is the key the backend recorded for the new
        // user.
        assertEquals(openid, user.getAsJsonArray("keys").get(0).getAsString());
        assertEquals(user.get("uid").getAsString(), UserPrefs.getInstance().getString("user_uid", ""));
        assertTrue(MobclickAgent.getEvents().contains("login_wechat_success"));
    }

    @Test
    public void qqCheckedLogsInAtOnceWithAppIdEvenAfterPauseAndResume() {
        enablePlatforms();
        Activity page = openAuthPage();
        setBox(page, true);
        // Pausing and resuming the page must not lose the checked state or the platform settings.
        authPage.pause().resume();
        Backend.await(() -> true);
        // With the box checked, QQ logs in without a confirmation sheet.
        view(page, 24).performClick();
        awaitStarted("swb.npi.ab.FS");
        assertTrue(MobclickAgent.getEvents().contains("login_qq_success"));
        assertFalse(UserPrefs.getInstance().getString("user_uid", "").isEmpty());
    }

    @Test
    public void serverErrorHidesLoaderAndShowsMessage() throws Exception {
        MockWebServer mock = new MockWebServer();
        mock.enqueue(new MockResponse().setBody("{\"code\":\"1005\",\"msg\":\"账号已被封禁\"}"));
        mock.start();
        enablePlatforms();
        Activity page = openAuthPage();
        // The domain is switched only after the page opens, so page setup still uses the Backend
        // and only the login hits the mock.
        AppPreferences.getInstance().putString("apiBackUpDomain", mock.url("").toString().replaceAll("/$", ""));
        setBox(page, true);
        view(page, 24).performClick();
        Backend.await(() -> "账号已被封禁".equals(ShadowToast.getTextOfLatestToast()));
        // The error path closes the loading dialog and shows the server's message as a toast.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        mock.shutdown();
    }

    @Test
    public void phoneOptionOpensPhoneLogin() {
        Activity page = openAuthPage();
        view(page, 21).performClick();
        agreeInSheet();
        Intent phone = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.raldalor.majiabao.login.activity.VestLoginPhoneActivity", phone.getComponent().getClassName());
        // The phone option starts the phone login screen with mType 1 and finishes the auth page.
        assertEquals(1, phone.getIntExtra("mType", 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void authPageShowsOptionsByStoredSettings() {
        Activity page = openAuthPage();
        // Without stored platform keys, the WeChat and QQ options are hidden.
        assertEquals(View.GONE, view(page, 23).getVisibility());
        assertEquals(View.GONE, view(page, 24).getVisibility());
        assertTrue(((TextView) view(page, 25)).getText().toString().contains("28465"));
        // Both setups build the same 26 views; the settings only change visibility and the kind of
        // view at index 25.
        assertEquals(26, walk(page.getWindow().getDecorView()).size());

        enablePlatforms();
        // With randSums "0" and isShowLoginTip "1", index 25 becomes an ImageView instead of a
        // text view.
        AppPreferences.getInstance().putString("randSums", "0");
        AppPreferences.getInstance().putString("isShowLoginTip", "1");
        page = openAuthPage();
        assertEquals(View.VISIBLE, view(page, 23).getVisibility());
        assertEquals(View.VISIBLE, view(page, 24).getVisibility());
        assertTrue(view(page, 25) instanceof ImageView);
        assertEquals(26, walk(page.getWindow().getDecorView()).size());
    }
}
