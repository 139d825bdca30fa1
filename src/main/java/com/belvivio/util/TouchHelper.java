package com.belvivio.util;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * 右滑返回：手指向右滑过屏幕宽度的三分之一即关闭当前界面
 */
public class TouchHelper {
    /**
     * One shared instance holds the down position, so only one gesture is tracked at a time.
     */
    private static final TouchHelper instance = new TouchHelper();
    private float downX, downY;

    public static TouchHelper getInstance() {
        return instance;
    }

    public void handleTouch(MotionEvent event, VelocityTracker tracker, Activity activity) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getRawX() - downX;
                float dy = Math.abs(event.getRawY() - downY);
                // On a 1080 px wide screen this means dx > 360 with dy < dx / 2, i.e. mostly
                // horizontal.
                if (dx > ScreenUtil.getScreenWidth(activity) / 3f && dy < dx / 2) {
                    activity.finish();
                }
                break;
        }
        // 调用方每次都新取一个 VelocityTracker，用完回收
        tracker.recycle();
    }
}
