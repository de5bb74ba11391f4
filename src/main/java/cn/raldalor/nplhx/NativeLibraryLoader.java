package cn.raldalor.nplhx;

/**
 * Loads the native library behind {@code com.alipay.alipaysecuritysdk.jnitools.mmMisc}.
 */
public class NativeLibraryLoader {
    public static void loadMmMisc() {
        System.loadLibrary("mmMisc");
    }
}
