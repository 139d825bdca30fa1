package com.belvivio.util;

import android.app.AlertDialog;
import android.content.Context;

import com.belvivio.mima.R;

/**
 * 生成只有“确定”按钮的提示框（未显示）
 */
public class DialogFactory {
    /**
     * The caller must call show(). The OK button only closes the dialog.
     */
    public AlertDialog createDialog(Context context, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.tip_title)
                .setIcon(android.R.drawable.ic_menu_info_details)
                .setMessage(message)
                .setPositiveButton(R.string.sure, null)
                .create();
    }
}
