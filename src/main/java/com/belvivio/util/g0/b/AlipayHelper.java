/*
 * Runs an Alipay payment for one order string and reports the outcome through AlipayCallback.
 * startPay captures a Handler on the calling thread and runs the blocking payV2 call on a new
 * thread. It then posts the result map back, so handleResult and the callback run on the caller's
 * thread.
 */
package com.belvivio.util.g0.b;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 描述：支付宝支付辅助类
 */
public class AlipayHelper {
    private PayTask payTask;

    private String orderInfo;

    private AlipayCallback callback;

    /**
     * The context must be an Activity, since it is cast for PayTask; a non-Activity context throws
     * ClassCastException here.
     */
    public AlipayHelper(Context context, String orderInfo, AlipayCallback callback) {
        this.orderInfo = orderInfo;
        this.callback = callback;
        payTask = new PayTask((Activity) context);
    }

    // 后台调用支付宝支付接口
    private void payInBackground(Handler handler) {
        // 支付宝通知支付结果
        Map<String, String> result = payTask.payV2(orderInfo, true);
        // 通知主线程更新UI
        handler.post(() -> handleResult(result));
    }

    /**
     * Maps resultStatus to exactly one callback; a status other than the five listed, or a missing
     * key, triggers no callback at all.
     */
    private void handleResult(Map<String, String> result) {
        if (callback == null) {
            return;
        }
        //支付结果为空
        if (null == result) {
            callback.onError(AlipayCallback.ERROR_RESULT_NULL);
            return;
        }
        String resultStatus = result.get("resultStatus");
        if (TextUtils.equals(resultStatus, "9000")) {
            // 支付成功
            callback.onSuccess();
        } else if (TextUtils.equals(resultStatus, "8000")) {
            // 支付结果确认中
            callback.onProcessing();
        } else if (TextUtils.equals(resultStatus, "6001")) {
            // 用户取消
            callback.onCancel();
        } else if (TextUtils.equals(resultStatus, "6002")) {
            // 网络错误
            callback.onError(AlipayCallback.ERROR_NET_WORK);
        } else if (TextUtils.equals(resultStatus, "4000")) {
            // 其他支付错误
            callback.onError(AlipayCallback.ERROR_PAY);
        }
    }

    public void startPay() {
        // new Handler() binds to the current thread's Looper, so startPay must be called from a
        // thread that has one, such as the main thread, and the result is delivered there.
        final Handler handler = new Handler();
        new Thread(() -> payInBackground(handler))
        .start();
    }

    public interface AlipayCallback {
        int ERROR_NET_WORK = 3; // 网络错误
        int ERROR_PAY = 2; // 支付错误
        int ERROR_RESULT_NULL = 1; // 返回的支付结果无效

        void onSuccess();

        void onProcessing();

        void onCancel();

        void onError(int reason);
    }
}
