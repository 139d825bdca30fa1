// Small stand-in for the OkGo library's StringCallback, which no registry serves.
package com.lzy.okgo.callback;

import android.os.Handler;

public abstract class StringCallback extends AbsCallback<String> {
    @Override public String convertResponse(okhttp3.Response raw, Handler main) throws Throwable {
        return raw.body().string();
    }
}
