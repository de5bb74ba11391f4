package com.raldalor.npl.utils;

import java.io.File;

import swb.npi.common.BaseApplication;

/**
 * Where a gift's downloaded animation lives: the zip under the app's files and the folder it is
 * unpacked into, both named by the gift id and the animation's file name.
 */
public class GiftFileUtil {
    private static File giftDir() {
        return new File(BaseApplication.getInstance().getFilesDir(), "gift");
    }

    private static String baseName(String requestId, String giftData) {
        String name = new File(giftData).getName();
        int dot = name.lastIndexOf('.');
        return requestId + "_" + (dot > 0 ? name.substring(0, dot) : name);
    }

    public static String getFilesFold(String requestId, String giftData) {
        return new File(giftDir(), baseName(requestId, giftData)).getPath();
    }

    public static String getZipFile(String requestId, String giftData) {
        return new File(giftDir(), baseName(requestId, giftData) + ".zip").getPath();
    }
}
