/*
 * Receives a payment outcome as a platform string, or a failure.
 */
package com.belvivio.util.callback;

/**
 * 描述：用于返回支付结果的接口
 */
public interface PayCallback {
    void onResult(String platform);

    void onError(Throwable t);
}
