package com.belvivio.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.Button;

import com.belvivio.mima.R;

/**
 * 统一的提示框样式：浅色主题，按钮用主题色，宽度为屏幕的 85%（在 show() 之后调用）
 */
public class DialogHelper {
    public static AlertDialog.Builder createBuilder(Activity activity) {
        return new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
    }

    public static void applyStyle(AlertDialog dialog, Context context) {
        applyTheme(dialog, context);
        applyLayout(dialog, context);
    }

    /**
     * The buttons exist only after show(), so call this afterwards. Missing buttons are skipped.
     */
    public static void applyTheme(AlertDialog dialog, Context context) {
        int color = context.getResources().getColor(R.color.colorAccent);
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button != null) {
                button.setTextColor(color);
            }
        }
    }

    public static void applyLayout(Dialog dialog, Context context) {
        // The width is 85% of the screen, e.g. 918 px on a 1080 px wide screen. The height follows
        // the content.
        dialog.getWindow().setLayout((int) (ScreenUtil.getScreenWidth(context) * 0.85),
                WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
