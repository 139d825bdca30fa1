// Small stand-in for the OkGo library's PostRequest (form POST), which no registry serves.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostRequest {
    private final String url;
    private HttpParams params = new HttpParams();

    public PostRequest(String url) { this.url = url; }

    public PostRequest params(HttpParams params) { this.params = params; return this; }

    public <T> void execute(AbsCallback<T> callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.params.entrySet()) form.add(e.getKey(), e.getValue());
        OkGo.getInstance().execute(new Request.Builder().url(url).post(form.build()).build(), callback);
    }
}
