package com.belvivio.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.belvivio.mima.R;

/**
 * 应用信息：版本号、版本名、渠道号
 */
public class AppInfo {
    private static PackageInfo packageInfo;

    // 读取并缓存本应用的包信息
    public static void init(Context context) {
        // The package info is read only once. A failed lookup leaves it null and is retried on the
        // next call.
        if (packageInfo == null) {
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public static int getVersionCode(Context context) {
        init(context);
        // Returns 0 when the package info could not be read.
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    public static String getVersionName(Context context) {
        init(context);
        // Returns an empty name when the package info could not be read.
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    // 渠道号，与 Bugly 上报的渠道一致
    public static String getChannelId(Context context) {
        return context.getString(R.string.DOWN_HOME);
    }
}
