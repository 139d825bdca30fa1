package com.belvivio.mima.myutil;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

/**
 * 界面线程检查：界面只能在主线程中创建
 */
public class ViewUtils {
    private static Looper mainLooper;
    private static Thread uiThread;

    public static void init(Application app) {
        mainLooper = app.getMainLooper();
    }

    // 记录当前创建界面的线程
    public static void recordUiThread() {
        uiThread = Thread.currentThread();
    }

    public static void checkThread(Activity activity) {
        // Passes when init was not called. Otherwise recordUiThread must have last run on the main
        // thread.
        if (mainLooper != null && uiThread != mainLooper.getThread()) {
            throw new IllegalStateException(activity.getLocalClassName() + " 不在主线程中创建");
        }
    }
}
