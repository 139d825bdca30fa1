/*
 * Requests WRITE_EXTERNAL_STORAGE for the splash screen under request code 2 and maps the result
 * onto CQiDongActivity. A grant continues to the delayed entry, a never-ask denial shows the
 * settings dialog, and a plain denial exits.
 */
package com.belvivio.mima.login.activity;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * 启动页申请WRITE_EXTERNAL_STORAGE权限。
 * 回调直接转发宿主方法。
 */
final class StoragePermission {

    private static final String[] STORAGE_PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestStorage(CQiDongActivity host) {
        // When the permission is already granted, skips the system prompt entirely.
        if (PermissionUtils.hasSelfPermissions(host, STORAGE_PERMS)) {
            host.enterAfterDelay();
        } else {
            ActivityCompat.requestPermissions(host, STORAGE_PERMS, 2);
        }
    }

    static void handleStorageResult(CQiDongActivity host, int requestCode, int[] grantResults) {
        if (requestCode == 2) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                host.enterAfterDelay();
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(host, STORAGE_PERMS)) {
                    host.showStoragePermissionDialog();
                } else {
                    host.exitApp();
                }
            }
        }
    }
}
