package com.belvivio.util.circle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belvivio.mima.R;

/**
 * 圆形进度条（0-100），中间显示百分比
 */
public class CircleBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    // 下载回调可能不在主线程
    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate may be called from any thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = paint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // The ring is inset by the stroke width so it is not clipped. Its square side is the
        // shorter view edge.
        oval.set(stroke, stroke, size - stroke, size - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(getResources().getColor(R.color.colorAccent));
        // Starts at 12 o'clock and runs clockwise. For example, 25 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 5);
        // Lowering the baseline by a third of the text size roughly centres the digits vertically.
        canvas.drawText(progress + "%", size / 2, size / 2 + paint.getTextSize() / 3, paint);
    }
}
