// Small stand-in for the OkGo library's GetRequest, which no registry serves.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import okhttp3.Request;

public class GetRequest {
    private final String url;
    private Object tag;

    public GetRequest(String url) { this.url = url; }

    public GetRequest tag(Object tag) { this.tag = tag; return this; }

    public <T> void execute(AbsCallback<T> callback) {
        OkGo.getInstance().execute(new Request.Builder().url(url).tag(tag).build(), callback);
    }
}
