package com.belvivio.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 底部画一条横线的输入框
 */
public class LineEditText extends EditText {
    private final Paint linePaint = new Paint();

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Adding the scroll offsets keeps the line on the bottom edge of the visible area while
        // the text scrolls.
        float y = getScrollY() + getHeight() - 1;
        canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, linePaint);
    }
}
