// Small stand-in for the OkGo library's Response, which no registry serves.
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;
    private final Throwable exception;
    private final okhttp3.Response raw;

    public Response(T body, Throwable exception, okhttp3.Response raw) {
        this.body = body;
        this.exception = exception;
        this.raw = raw;
    }

    public T body() { return body; }

    public Throwable getException() { return exception; }

    public String message() {
        return exception != null ? exception.getMessage() : raw.message();
    }
}
