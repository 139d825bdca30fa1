package com.belvivio.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 点击弹出下拉列表的文字框，右侧画一个向下的三角
 */
public class CTextViewWithPopList extends TextView {
    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();

    public CTextViewWithPopList(Context context, AttributeSet attrs) {
        super(context, attrs);
        arrowPaint.setColor(Color.GRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The triangle scales with the font. With 36 px text, half is 12, so the arrow is 24 px
        // wide and 12 px tall.
        float half = getTextSize() / 3;
        // Adding getScrollX keeps the arrow at the visible right edge while the text scrolls.
        float x = getScrollX() + getWidth() - getPaddingRight() - half;
        float y = getHeight() / 2f;
        // The path is reused on every frame, so it is cleared first.
        arrow.reset();
        arrow.moveTo(x - half, y - half / 2);
        arrow.lineTo(x + half, y - half / 2);
        arrow.lineTo(x, y + half / 2);
        arrow.close();
        canvas.drawPath(arrow, arrowPaint);
    }
}
