package com.belvivio.mima.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belvivio.mima.R;

/**
 * 确认弹窗：一段说明文字，左边“不同意”（取消），右边“同意”（确认）。
 * style 1 为启动时的隐私政策弹窗，顶部多一行“提示”。
 */
public class ConfirmDialog {
    private final Dialog dialog;
    private final TextView messageView;
    private final Button cancelButton;
    private final Button confirmButton;
    private ConfirmListener listener;

    public interface ConfirmListener {
        void onConfirm(ConfirmDialog dialog);

        void onCancel(ConfirmDialog dialog);
    }

    public ConfirmDialog(Context context, int style) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        // Back and outside taps do not close the dialog; only the buttons act.
        dialog.setCancelable(false);
        // Any style other than 1 hides the heading.
        dialog.findViewById(R.id.confirm_dialog_heading).setVisibility(style == 1 ? View.VISIBLE : View.GONE);
        messageView = dialog.findViewById(R.id.confirm_dialog_message);
        messageView.setMovementMethod(LinkMovementMethod.getInstance()); // 协议链接可点击
        cancelButton = dialog.findViewById(R.id.confirm_dialog_cancel);
        confirmButton = dialog.findViewById(R.id.confirm_dialog_ok);
        // Neither button dismisses the dialog, so the listener must call dismiss(). With no
        // listener set, taps do nothing and the dialog stays.
        cancelButton.setOnClickListener(v -> {
            if (listener != null) listener.onCancel(this);
        });
        confirmButton.setOnClickListener(v -> {
            if (listener != null) listener.onConfirm(this);
        });
    }

    // 左边（取消）按钮的文字
    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    /**
     * Links are clickable only if the message is a Spanned that carries link spans.
     */
    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    // 右边（确认）按钮的文字
    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
