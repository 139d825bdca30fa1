// Small stand-in for the OkGo library's AbsCallback (obfuscated c.e.a.c.a), which no registry serves:
// base of the string and file callbacks; a() converts the body on the worker thread.
package c.e.a.c;

import android.os.Handler;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

public abstract class a_2<T> {
    public abstract T a(okhttp3.Response raw, Handler main) throws Throwable;

    /** success */
    public abstract void c(Response<T> response);

    /** error */
    public void b(Response<T> response) { }

    /** download progress */
    public void f(Progress progress) { }
}
