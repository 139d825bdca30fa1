package com.belvivio.util.g0.b;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：微信支付辅助类
 */
public class WechatPayHelper {
    private static WechatPayHelper instance;

    private c.f.b.b.g.a_2 api;

    private String responseJson;

    private WechatPayCallback callback;

    public WechatPayHelper(Context context, String appId) {
        api = c.f.b.b.g.c_2.a(context, null);
        api.e(appId);
    }

    /**
     * 是否支持微信支付.
     *
     * @return true: 支持; false: 不支持
     */
    private boolean isSupported() {
        return api.b() && api.d() >= 570425345;
    }

    public static WechatPayHelper getInstance() {
        return instance;
    }

    public static void init(Context context, String appId) {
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

        c.f.b.b.f.a_2 request = new c.f.b.b.f.a_2();
        request.c_4 = appResponse.optString("appid");
        request.d = appResponse.optString("partnerid");
        request.e = appResponse.optString("prepayid");
        request.h = appResponse.optString("package");
        request.f = appResponse.optString("noncestr");
        request.g = appResponse.optString("timestamp");
        request.i = appResponse.optString("sign");
        api.a(request);
    }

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
