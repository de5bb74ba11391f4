package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import cn.raldalor.nplhx.ActivityStack;
import cn.raldalor.nplhx.AppPreferences;
import stubserver.StubServer;

/**
 * The server stand-in on loopback, with the app pointed at it, and a wait for its answers; starting an
 * undeclared screen throws.
 */
public class Backend {
    public final StubServer server = new StubServer();

    public Backend() {
        // a screen that the manifest doesn't declare fails to start, as on a device
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // a new Application is a new process: no activity of an earlier test is alive
        ActivityStack.getInstance().getActivities().clear();
        // Retrofit hands answers to the main thread where it sees Android's VM; this host's JVM is
        // another, so it is named as Android's while Retrofit looks (once per Robolectric sandbox).
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        try {
            AppPreferences.getInstance().putString("apiBackUpDomain", server.start());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (answers arrive on it from OkHttp threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
