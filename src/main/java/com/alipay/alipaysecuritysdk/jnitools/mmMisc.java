/*
 * Declares Java entry points whose bodies are all implemented in native code, covering process
 * queries, path and switch lookups, random and unique-string generation, error recording and data
 * or file upload. The class holds no state of its own beyond two constants, and every native call
 * depends on the library that the static initializer loads.
 */
package com.alipay.alipaysecuritysdk.jnitools;

import android.content.Context;

import cn.raldalor.nplhx.NativeLibraryLoader;

public class mmMisc {
    private static final String MM_STORAGE_KEY = "MM_STORAGE_0";
    private static final int SLEEP_SECTION = 50;
    public static native void burnedPoint(String point);

    private static native byte[] generateRandomSequence(int length);

    private static native String generateUniqueString(int length);

    private static native String getCurrentProcessName(Context context);

    public static native String getFatalSwitch(Context context, int type);

    public static native String getPath(Context context);

    public static native boolean isMainProcess(Context context);

    public static native String mmDoubleCheck(String data, int type);

    public static native String processFeature();

    public static native void recordError(String tag, String message, int code);

    public static native String sendSerializedData(Context context, String data);

    public static native String uploadCustomData(String key, String data, int type, int flags);

    public static native String uploadCustomFile(String path);

    static {
        // Runs once, when the class is first initialized, so the library is bound before any
        // native method here can run; if loading throws, class initialization fails.
        NativeLibraryLoader.loadMmMisc();
    }
}
