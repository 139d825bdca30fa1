/*
 * Requests READ_PHONE_STATE for CNewSecNormalActivity under request code 0. The password to
 * continue with is kept in a static pending action until the result arrives. On a grant, the
 * pending action calls createConfigForPwd. On a denial, the host's never-ask or denied callback
 * runs instead.
 */
package com.belvivio.mima.login.activity;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

/**
 * 为CNewSecNormalActivity申请READ_PHONE_STATE权限，并分发请求结果。
 */
final class SecPhonePermission {

    private static final String[] PHONE_STATE_PERMS = {Manifest.permission.READ_PHONE_STATE};

    /**
     * Only one request is tracked at a time. A new request overwrites it, and any code-0 result
     * clears it.
     */
    private static GrantableRequest pendingAction;

    static void handlePhoneStateResult(CNewSecNormalActivity host, int requestCode, int[] grantResults) {
        if (requestCode == 0) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                if (pendingAction != null) {
                    pendingAction.grant();
                }
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(host, PHONE_STATE_PERMS)) {
                    host.onImeiPermissionNeverAsk();
                } else {
                    host.onImeiPermissionDenied();
                }
            }
            // Cleared after every code-0 result, granted or not, so a later result cannot replay
            // an old password.
            pendingAction = null;
        }
    }

    /**
     * 已授权：直接继续；未授权：记下待续操作并发起请求。
     */
    static void requestPhoneStateThen(CNewSecNormalActivity host, String pwd) {
        if (PermissionUtils.hasSelfPermissions(host, PHONE_STATE_PERMS)) {
            host.createConfigForPwd(pwd);
        } else {
            pendingAction = new PendingPhoneAction(host, pwd);
            ActivityCompat.requestPermissions(host, PHONE_STATE_PERMS, 0);
        }
    }

    /** 权限通过后的待续操作，弱引用宿主。*/
    private static final class PendingPhoneAction implements GrantableRequest {
        /**
         * A weak reference, so a pending request does not keep the activity alive. If the host is
         * gone when the grant arrives, nothing happens.
         */
        private final WeakReference<CNewSecNormalActivity> hostRef;
        private final String pwd;

        private PendingPhoneAction(CNewSecNormalActivity host, String pwd) {
            this.hostRef = new WeakReference<>(host);
            this.pwd = pwd;
        }

        @Override
        public void proceed() { }

        @Override
        public void cancel() { }

        @Override
        public void grant() {
            CNewSecNormalActivity host = hostRef.get();
            if (host == null) {
                return;
            }
            host.createConfigForPwd(pwd);
        }
    }
}
