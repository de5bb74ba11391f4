package cn.raldalor.nplhx;

/**
 * Loads the native library behind {@code com.alipay.alipaysecuritysdk.jnitools.mmMisc}.
 */
public class agq {
    public static void O000000o() {
        System.loadLibrary("mmMisc");
    }
}
