package com.belvivio.mima.myutil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SettingsIntent {
    // 本应用的详情页（权限设置）
    public static Intent appDetailsIntent(Context context) {
        // The "package" scheme with this package name opens this app's own page.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }

    // 系统设置首页
    public static Intent systemSettingsIntent(Context context) {
        return new Intent(Settings.ACTION_SETTINGS);
    }
}
