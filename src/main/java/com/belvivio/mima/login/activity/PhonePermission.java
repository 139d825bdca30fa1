/*
 * Requests READ_PHONE_STATE for the password login screen under request code 1. The result becomes
 * one of the host's three callbacks.
 */
package com.belvivio.mima.login.activity;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * 为CNormalPwdActivity申请READ_PHONE_STATE权限。
 * 回调直接转发宿主方法。
 */
final class PhonePermission {

    private static final String[] PHONE_STATE_PERMS = {Manifest.permission.READ_PHONE_STATE};

    static void handlePhoneStateResult(CNormalPwdActivity host, int requestCode, int[] grantResults) {
        // Ignores other request codes. A denial with no rationale to show is treated as
        // never-ask-again, otherwise as a plain denial.
        if (requestCode == 1) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                host.onPermissionAllowed();
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(host, PHONE_STATE_PERMS)) {
                    host.onPhonePermissionNeverAsk();
                } else {
                    host.onPhonePermissionDenied();
                }
            }
        }
    }

    /**
     * 已授权：直接回调onPermissionAllowed；未授权：发起请求（结果由回调回传）。
     */
    static void requestPhoneState(CNormalPwdActivity host) {
        // When the permission is already held, skips the system prompt and reports success at
        // once.
        if (PermissionUtils.hasSelfPermissions(host, PHONE_STATE_PERMS)) {
            host.onPermissionAllowed();
        } else {
            ActivityCompat.requestPermissions(host, PHONE_STATE_PERMS, 1);
        }
    }
}
