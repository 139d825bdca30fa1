// Small stand-in for the OkGo library's AbsCallback, which no registry serves:
// base of the string and file callbacks; convertResponse() converts the body on the worker thread.
package com.lzy.okgo.callback;

import android.os.Handler;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> {
    /**
     * Takes a Handler, unlike OkGo's one-argument convertResponse.
     */
    public abstract T convertResponse(okhttp3.Response raw, Handler main) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) { }

    public void downloadProgress(Progress progress) { }
}
