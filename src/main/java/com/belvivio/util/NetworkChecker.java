package com.belvivio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.belvivio.mima.R;

public class NetworkChecker {
    private final Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // 提示网络不可用，可前往系统网络设置
    public void showNetworkTip() {
        // Needs an Activity context, both to show the dialog and to start the settings screen
        // without a new-task flag.
        new AlertDialog.Builder(context)
                .setTitle(R.string.tip_title)
                .setMessage(R.string.network_unavailable)
                .setPositiveButton(R.string.setting, (dialog, which) ->
                        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
