/*
 * Sends WeChat Pay requests through the WeChat open SDK and routes the reply to a callback. init
 * creates one shared instance, pay checks the server's JSON and sends a PayReq, and onPayResponse
 * later hands the result code to the callback that pay stored. Only one payment can be pending,
 * since each pay call replaces the stored callback.
 */
package com.belvivio.util.g0.b;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：微信支付辅助类
 */
public class WechatPayHelper {
    /**
     * Null until init runs, so getInstance returns null before then.
     */
    private static WechatPayHelper instance;

    private IWXAPI api;

    private String responseJson;

    private WechatPayCallback callback;

    public WechatPayHelper(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(appId);
    }

    /**
     * 是否支持微信支付.
     *
     * @return true: 支持; false: 不支持
     */
    private boolean isSupported() {
        return api.isWXAppInstalled() && api.getWXAppSupportAPI() >= 570425345;
    }

    public static WechatPayHelper getInstance() {
        return instance;
    }

    public static void init(Context context, String appId) {
        // Only the first call takes effect; a later call with a different appId keeps the existing
        // instance and its registration.
        if (instance == null) {
            instance = new WechatPayHelper(context, appId);
        }
    }

    public void pay(String responseJson, WechatPayCallback callback) {
        this.responseJson = responseJson;
        this.callback = callback;
        if (!isSupported()) {
            if (this.callback != null) {
                this.callback.onError(WechatPayCallback.ERROR_NOT_INSTALLED);
            }
            return;
        }
        JSONObject appResponse;
        //响应的Json转成JsonObject
        try {
            // Expects the payload nested as responseData.app_response; a missing level or
            // malformed text throws JSONException and reports ERROR_PARAM.
            appResponse = new JSONObject(this.responseJson)
                    .getJSONObject("responseData")
                    .getJSONObject("app_response");
        } catch (JSONException e) {
            e.printStackTrace();
            if (this.callback != null) {
                this.callback.onError(WechatPayCallback.ERROR_PARAM);
            }
            return;
        }
        //验证字段是否有存在空值
        if (TextUtils.isEmpty(appResponse.optString("appid"))
                || TextUtils.isEmpty(appResponse.optString("partnerid"))
                || TextUtils.isEmpty(appResponse.optString("prepayid"))
                || TextUtils.isEmpty(appResponse.optString("package"))
                || TextUtils.isEmpty(appResponse.optString("noncestr"))
                || TextUtils.isEmpty(appResponse.optString("timestamp"))
                || TextUtils.isEmpty(appResponse.optString("sign"))) {
            if (this.callback != null) {
                this.callback.onError(WechatPayCallback.ERROR_PARAM);
            }
            return;
        }

        PayReq request = new PayReq();
        request.appId = appResponse.optString("appid");
        request.partnerId = appResponse.optString("partnerid");
        request.prepayId = appResponse.optString("prepayid");
        request.packageValue = appResponse.optString("package");
        request.nonceStr = appResponse.optString("noncestr");
        request.timeStamp = appResponse.optString("timestamp");
        request.sign = appResponse.optString("sign");
        api.sendReq(request);
    }

    /**
     * Any code other than 0, -1 or -2 produces no callback, but the stored callback is still
     * cleared below.
     */
    public void onPayResponse(int errCode) {
        if (callback == null) {
            return;
        }
        //支付成功
        if (errCode == 0) {
            callback.onSuccess();
        } else if (errCode == -1) {
            callback.onError(WechatPayCallback.ERROR_COMMON);
        } else if (errCode == -2) {
            // 用户取消
            callback.onCancel();
        }
        // Clearing makes each pay call answer once; a second response for the same payment finds
        // no callback and returns early.
        callback = null;
    }

    public interface WechatPayCallback {
        int ERROR_NOT_INSTALLED = 1; // 未安装微信或微信版本过低
        int ERROR_PARAM = 2; // 返回json参数不正确
        int ERROR_COMMON = 3; // 错误码-1

        void onSuccess();

        void onCancel();

        void onError(int reason);
    }
}
