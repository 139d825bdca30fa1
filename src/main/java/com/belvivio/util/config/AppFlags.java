/*
 * Global values shared across the app: channel, version and OS details fixed once when the class
 * loads, plus mutable static flags and counters. The first three read the app context during class
 * initialization, so that context must already be available before AppFlags is first touched.
 */
package com.belvivio.util.config;

import android.os.Build;

import com.belvivio.mima.CrashApplication;
import com.belvivio.util.AppInfo;

/**
 * 描述：运行时用的一些标记之类的全局变量
 */
public class AppFlags {
    //渠道号
    public static final String channelId = AppInfo.getChannelId(CrashApplication.getAppContext());
    //版本号
    public static final int versionCode = AppInfo.getVersionCode(CrashApplication.getAppContext());
    //版本名
    public static final String versionName = AppInfo.getVersionName(CrashApplication.getAppContext());
    //操作系统版本
    public static final String osVersion = Build.VERSION.RELEASE;
    //编译标志
    public static int buildFlavor = 0;
    public static String codeLow = "30", codeMid = "50", codeHigh = "99";
    //调试开关
    public static boolean debugEnabled = false;
    // 请求码
    public static int requestCode = 102;
    // 锁屏加锁标记、是否用伪装密码登录、密保提示已显示次数
    public static boolean locked = false, usedBackupPwd = false;
    public static int tipShownCount = 0;
}
