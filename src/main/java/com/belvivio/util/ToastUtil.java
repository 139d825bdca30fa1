package com.belvivio.util;

import android.view.View;
import android.widget.TextView;

/**
 * 在界面上的提示文字框中显示提示，几秒后清除
 */
public class ToastUtil {
    public static void showTip(final TextView tipView, View anchor, final String msg) {
        tipView.setText(msg);
        tipView.setVisibility(View.VISIBLE);
        anchor.postDelayed(() -> {
            // Clears only if no newer tip has replaced this one within the 3 seconds.
            if (msg.equals(tipView.getText().toString())) {
                tipView.setText("");
            }
        }, 3000);
    }
}
