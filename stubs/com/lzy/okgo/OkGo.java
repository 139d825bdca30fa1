// Small stand-in for the OkGo library (com.lzy.okgo.OkGo), which no registry serves:
// only the members MIMA calls, doing real HTTP through okhttp3; callbacks run on the main thread.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkGo {
    private static final OkGo instance = new OkGo();
    private Application context;
    private OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HttpLoggingInterceptor()).build();

    public static OkGo getInstance() { return instance; }

    public OkGo init(Application app) { context = app; return this; }

    public OkHttpClient getOkHttpClient() { return client; }

    public OkGo setOkHttpClient(OkHttpClient okHttpClient) { client = okHttpClient; return this; }

    public static GetRequest get(String url) { return new GetRequest(url); }

    public static PostRequest post(String url) { return new PostRequest(url); }

    /** Runs the request; converts the body off the main thread, reports on the main thread. */
    public <T> void execute(Request request, final AbsCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(new Response<T>(null, e, null)));
            }

            @Override public void onResponse(Call call, okhttp3.Response raw) {
                try {
                    if (!raw.isSuccessful()) throw new IOException("HTTP " + raw.code() + " " + raw.message());
                    T body = callback.convertResponse(raw, main);
                    main.post(() -> callback.onSuccess(new Response<T>(body, null, raw)));
                } catch (Throwable t) {
                    main.post(() -> callback.onError(new Response<T>(null, t, raw)));
                } finally {
                    raw.close();
                }
            }
        });
    }
}
