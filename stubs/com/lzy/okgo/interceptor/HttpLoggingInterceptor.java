// Small stand-in for the OkGo library's HttpLoggingInterceptor, which no registry serves.
package com.lzy.okgo.interceptor;

import android.util.Log;

import com.lzy.okgo.utils.OkLogger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class HttpLoggingInterceptor implements Interceptor {
    /**
     * Logs just method and URL, unlike OkGo.
     */
    @Override public Response intercept(Chain chain) throws IOException {
        if (OkLogger.enabled) Log.d("OkGo", chain.request().method() + " " + chain.request().url());
        return chain.proceed(chain.request());
    }
}
