package com.belvivio.mima.login.activity;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import d.a.b_2;

/**
 * 启动页申请WRITE_EXTERNAL_STORAGE权限。
 * 回调直接转发宿主方法。
 */
final class StoragePermission {

    private static final String[] STORAGE_PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestStorage(CQiDongActivity host) {
        if (b_2.b(host, STORAGE_PERMS)) {
            host.enterAfterDelay();
        } else {
            ActivityCompat.requestPermissions(host, STORAGE_PERMS, 2);
        }
    }

    static void handleStorageResult(CQiDongActivity host, int requestCode, int[] grantResults) {
        if (requestCode == 2) {
            if (b_2.e(grantResults)) {
                host.enterAfterDelay();
            } else {
                if (!b_2.d(host, STORAGE_PERMS)) {
                    host.showStoragePermissionDialog();
                } else {
                    host.exitApp();
                }
            }
        }
    }
}
