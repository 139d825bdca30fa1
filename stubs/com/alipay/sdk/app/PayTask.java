// Plain stand-in for Alipay's PayTask (billing; the Alipay SDK is served by no registry). There is no Alipay
// here, so payV2 answers unpaid: resultStatus "6001" (cancelled). setAnswer is for a test's own call only and
// holds for the next payV2 alone.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String answer;

    public PayTask(Activity activity) { }

    public static void setAnswer(String resultStatus) { answer = resultStatus; }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answer != null ? answer : "6001");
        result.put("result", "");
        result.put("memo", answer != null ? "" : "用户中途取消");
        answer = null;
        return result;
    }
}
