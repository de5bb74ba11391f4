package cn.raldalor.nplhx;

/**
 * Values of this launch that several parts read.
 */
public class UserState {
    public static boolean firstCharge;
    public static String uuid;
}
