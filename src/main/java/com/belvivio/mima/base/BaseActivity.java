/*
 * Common base for the app's activities. Each activity's context is wrapped by LocaleHelper with
 * the shared AppPrefs instance. onCreate records and checks the UI thread through ViewUtils, and
 * every onStart calls AppInfo.init. Subclasses also get helpers to test a runtime permission, open
 * the settings screens and show ConfirmDialog prompts.
 */
package com.belvivio.mima.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.belvivio.mima.myutil.ViewUtils;
import com.belvivio.mima.myutil.LocaleHelper;
import com.belvivio.mima.myutil.SettingsIntent;
import com.belvivio.mima.myutil.AppPrefs;
import com.belvivio.mima.dialog.ConfirmDialog;
import com.belvivio.util.AppInfo;

public abstract class BaseActivity extends Activity {

    /**
     * True only when the platform reports PERMISSION_GRANTED for this permission in this activity.
     */
    protected boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    protected void openPermissionSettings() {
        // If the app details screen cannot be started, the general settings screen is tried next;
        // an exception from that second start is not caught here.
        try {
            startActivity(SettingsIntent.appDetailsIntent(this));
        } catch (Exception e) {
            // Fall back to the general settings screen
            startActivity(SettingsIntent.systemSettingsIntent(this));
        }
    }

    /**
     * Leaves the confirm text at ConfirmDialog's default; showConfirmDialog differs only in also
     * setting it.
     */
    protected void showMessageDialog(CharSequence message, String cancelText,
                                     ConfirmDialog.ConfirmListener listener) {
        ConfirmDialog dialog = new ConfirmDialog(this, 0);
        dialog.setCancelText(cancelText);
        dialog.setMessage(message);
        dialog.setConfirmListener(listener);
        dialog.show();
    }

    protected void showConfirmDialog(CharSequence message, String confirmText,
                                     String cancelText, ConfirmDialog.ConfirmListener listener) {
        ConfirmDialog dialog = new ConfirmDialog(this, 0);
        dialog.setCancelText(cancelText);
        dialog.setMessage(message);
        dialog.setConfirmText(confirmText);
        dialog.setConfirmListener(listener);
        dialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase, AppPrefs.getInstance()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The UI thread is recorded before checkThread runs against this activity.
        ViewUtils.recordUiThread();
        ViewUtils.checkThread(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not once, so AppInfo is initialised again each time an activity
        // returns to the foreground.
        AppInfo.init(this);
    }
}
