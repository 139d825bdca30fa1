package com.belvivio.util;

import android.app.Activity;

import com.belvivio.util.callback.PayCallback;
import com.belvivio.util.g0.b.AlipayHelper;
import com.belvivio.util.g0.b.WechatPayHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 描述：支付入口，生成订单后交给支付宝或微信支付，结果通过PayCallback返回（成功时为订单号）
 */
public class PaySdk {
    private static final PaySdk instance = new PaySdk();
    /**
     * Set this before a WeChat payment. A null id leaves appid out of the JSON, because
     * JSONObject.put removes a key given null.
     */
    private String weChatAppId;

    private PaySdk() { }

    public static PaySdk getInstance() {
        return instance;
    }

    public void setWeChatAppId(String appId) {
        weChatAppId = appId;
    }

    /**
     * @param period 购买期限：11一年，12三年，13永久
     * @param price  价格（元）
     * @param kind   0微信，1支付宝
     */
    public void pay(String appId, String versionName, String period, String price, String imei,
                    String macAddress, String androidId, final PayCallback callback, int kind, Activity activity) {
        // The order id is appId followed by 14 digits of local time and a random number from 1000
        // to 9999, so appId plus 18 digits.
        final String orderId = appId + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                + (new Random().nextInt(9000) + 1000);
        // Fields are joined with |, so a | inside a field makes the parts ambiguous.
        String body = appId + "|" + versionName + "|" + period + "|" + imei + "|" + macAddress + "|" + androidId;
        // Any kind other than 1 goes to WeChat.
        if (kind == 1) {
            String orderInfo;
            try {
                // Only body is URL-encoded. Price and period are inserted as given.
                orderInfo = "out_trade_no=" + orderId + "&total_amount=" + price
                        + "&subject=" + period + "&body=" + URLEncoder.encode(body, "UTF-8");
            } catch (Exception e) {
                // Errors are reported through the callback, and no payment is started.
                callback.onError(e);
                return;
            }
            new AlipayHelper(activity, orderInfo, new AlipayHelper.AlipayCallback() {
                // On success, the locally built order id is handed back.
                @Override public void onSuccess() { callback.onResult(orderId); }

                // A payment still being confirmed is reported as an error.
                @Override public void onProcessing() { callback.onError(new Throwable("支付结果确认中")); }

                @Override public void onCancel() { callback.onError(new Throwable("支付已取消")); }

                @Override public void onError(int reason) { callback.onError(new Throwable("支付失败:" + reason)); }
            }).startPay();
        } else {
            // 微信预支付单（prepayid、partnerid、sign）由商户服务器给出，此处只有本地订单信息
            String json;
            try {
                json = new JSONObject().put("responseData", new JSONObject().put("app_response", new JSONObject()
                        .put("appid", weChatAppId).put("out_trade_no", orderId).put("total_fee", price)
                        .put("body", body).put("package", "Sign=WXPay")
                        .put("noncestr", Long.toHexString(new Random().nextLong()))
                        .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)))).toString();
            } catch (JSONException e) {
                callback.onError(e);
                return;
            }
            // Initialised on every call with the current activity and app id.
            WechatPayHelper.init(activity, weChatAppId);
            WechatPayHelper.getInstance().pay(json, new WechatPayHelper.WechatPayCallback() {
                @Override public void onSuccess() { callback.onResult(orderId); }

                @Override public void onCancel() { callback.onError(new Throwable("支付已取消")); }

                @Override public void onError(int reason) {
                    callback.onError(new Throwable(reason == ERROR_NOT_INSTALLED ? "未安装微信或微信版本过低" : "支付失败:" + reason));
                }
            });
        }
    }
}
