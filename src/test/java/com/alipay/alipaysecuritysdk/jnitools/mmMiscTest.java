/*
 * Checks mmMisc's private native-named statics through reflection, together with its public
 * isMainProcess and getPath. The random byte array and string must have the requested lengths, and
 * two 12-character strings must differ. The process name must follow Robolectric's
 * ShadowApplication setting, so the main-process check flips to false once a ":push" suffix is
 * set.
 */
package com.alipay.alipaysecuritysdk.jnitools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class mmMiscTest {
    /** Calls one of mmMisc's private natives. */
    private static Object call(String name, Class<?> type, Object arg) throws Exception {
        Method method = mmMisc.class.getDeclaredMethod(name, type);
        method.setAccessible(true);
        return method.invoke(null, arg);
    }

    @Test
    public void nativeCallsAnswerFromTheirInput() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(16, ((byte[]) call("generateRandomSequence", int.class, 16)).length);
        String unique = (String) call("generateUniqueString", int.class, 12);
        assertEquals(12, unique.length());
        // Two calls with the same length must give different strings, so a fixed or repeated
        // result fails here.
        assertNotEquals(unique, call("generateUniqueString", int.class, 12));
        assertEquals("com.raldalor.npl", call("getCurrentProcessName", Context.class, context));
        assertTrue(mmMisc.isMainProcess(context));
        assertEquals(new File(context.getFilesDir(), "mm").getPath(), mmMisc.getPath(context));

        // The name is changed after the first checks, so the assertions below fail if either
        // method kept the answer from its first call.
        ShadowApplication.setProcessName("com.raldalor.npl:push");
        assertEquals("com.raldalor.npl:push", call("getCurrentProcessName", Context.class, context));
        assertFalse(mmMisc.isMainProcess(context));
    }
}
