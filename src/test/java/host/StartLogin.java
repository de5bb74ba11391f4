/*
 * Boots the app from its manifest launcher and follows the activity that launcher starts, treating
 * it as the auth page. It then waits for the page to start a new activity and to finish, and
 * prints the uid and nickname that sign-in stored in UserPrefs. Finally it builds that next screen
 * from its own intent, prints its first TextView and prints the server's request log. Each
 * activity is taken from Robolectric's started-activity queue, so the chain follows what the app
 * actually launched rather than fixed class names.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.raldalor.nplhx.UserPrefs;
import testsupport.Backend;

/**
 * Starts the app as Android would (the manifest's application, then its launcher), with the server
 * stand-in on loopback, and signs in by one-key login as a user would: check the box, press login.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLogin {
    @Test
    public void start() throws Exception {
        Backend backend = new Backend();
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and getComponent on the next line would then throw.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher: " + launch.getComponent().getClassName());
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // getNextStartedActivity removes the oldest queued start, so this is the first activity
        // the launcher started during setup; null means it started none.
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("auth page: " + page.getClass().getName());
        Backend.await(() -> true);
        // The first CheckBox in depth-first order is ticked before the first Button is pressed,
        // matching the order the page expects.
        find(page.getWindow().getDecorView(), CheckBox.class).performClick();
        Backend.await(() -> true);
        find(page.getWindow().getDecorView(), Button.class).performClick();
        // A one-element array carries the intent out of the lambda, because a lambda may capture
        // only effectively final locals.
        Intent[] after = new Intent[1];
        // Each check removes an entry from the start queue, so the loop keeps the first non-null
        // intent and stops there.
        Backend.await(() -> (after[0] = shadowOf(app).getNextStartedActivity()) != null);
        Backend.await(page::isFinishing);
        System.out.println("signed in: uid " + UserPrefs.getInstance().getString("user_uid", "")
                + ", nickname " + UserPrefs.getInstance().getString("nickName", ""));
        System.out.println("next screen: " + after[0].getComponent().getClassName()
                + ", auth page closed: " + page.isFinishing() + ", launcher closed: " + launcher.isFinishing());
        Activity shown = Robolectric.buildActivity(
                Class.forName(after[0].getComponent().getClassName()).asSubclass(Activity.class), after[0]).setup().get();
        System.out.println("next screen shows: " + find(shown.getWindow().getDecorView(), TextView.class).getText());
        System.out.println("server saw: " + backend.server.state().get("requests"));
        backend.server.stop();
    }

    /**
     * Depth-first, pre-order search that returns the first view of the type, the root included,
     * visiting children in index order. It returns null when nothing matches, which makes the
     * caller's performClick throw NullPointerException.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
