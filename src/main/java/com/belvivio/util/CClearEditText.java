package com.belvivio.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有内容时右侧显示清除图标，点击清空
 */
public class CClearEditText extends EditText {
    private Drawable clearIcon;

    public CClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 2 is the right drawable. One set in the layout is reused as the clear icon.
        Drawable right = getCompoundDrawables()[2];
        clearIcon = right != null ? right : context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) getTextSize();
        // setCompoundDrawables draws only drawables that have bounds. The icon is sized to the
        // text height.
        clearIcon.setBounds(0, 0, size, size);
        showClearIcon(length() > 0);
    }

    private void showClearIcon(boolean show) {
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], show ? clearIcon : null, d[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (clearIcon != null) { // 父类构造时 clearIcon 尚未赋值
            showClearIcon(text.length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap clears the text only while the icon is shown, and only when the finger is released
        // over the right padding where the icon sits.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            // Clearing the text fires onTextChanged, which hides the icon again.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
