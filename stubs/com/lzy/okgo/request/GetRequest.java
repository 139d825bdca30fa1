// Small stand-in for the OkGo library's GetRequest, which no registry serves.
package com.lzy.okgo.request;

import c.e.a.a_2;

import okhttp3.Request;

public class GetRequest {
    private final String url;
    private Object tag;

    public GetRequest(String url) { this.url = url; }

    public GetRequest tag(Object tag) { this.tag = tag; return this; }

    public <T> void execute(c.e.a.c.a_2<T> callback) {
        a_2.h().execute(new Request.Builder().url(url).tag(tag).build(), callback);
    }
}
