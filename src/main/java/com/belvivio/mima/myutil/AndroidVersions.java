package com.belvivio.mima.myutil;

import android.os.Build;

/**
 * M is API 23 (Android 6), and Q is API 29 (Android 10).
 */
public class AndroidVersions {
    public static boolean isBeforeApi23() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean isBeforeApi29() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    // Android 10 及以上
    public static boolean isAndroid10() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
