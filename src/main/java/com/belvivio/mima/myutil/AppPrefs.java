package com.belvivio.mima.myutil;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置：界面语言、隐私政策弹窗
 */
public class AppPrefs {
    private static final AppPrefs instance = new AppPrefs();

    public static AppPrefs getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    // 0 跟随系统，1 简体中文，2 繁体中文，3 英文
    public static int getLanguage(Context context) {
        return prefs(context).getInt("language", 0);
    }

    public static void setLanguage(Context context, int language) {
        // Unlike apply below, commit writes to disk before returning.
        prefs(context).edit().putInt("language", language).commit();
    }

    // true：尚未同意隐私政策，启动时需弹窗；用户同意后置为 false
    public static boolean isPolicyPending(Context context) {
        // Defaults to true, so a fresh install shows the policy dialog.
        return prefs(context).getBoolean("policy", true);
    }

    public static void setPolicyPending(Context context, boolean value) {
        prefs(context).edit().putBoolean("policy", value).apply();
    }
}
