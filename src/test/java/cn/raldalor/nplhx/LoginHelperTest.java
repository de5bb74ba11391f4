package cn.raldalor.nplhx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Button;

import com.raldalor.majiabao.login.activity.VestLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.jiguang.verifysdk.api.AuthPageActivity;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest {
    private final Backend backend = new Backend();

    @After
    public void stop() {
        backend.server.stop();
    }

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

    @Test
    public void oneKeyLoginReachesNextScreen() {
        Activity launcher = Robolectric.buildActivity(VestLoginActivity.class).setup().get();
        Intent authIntent = shadowOf(launcher).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(AuthPageActivity.class, authIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<View> views = walk(page.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) System.out.println(i + " " + views.get(i));
    }
}
