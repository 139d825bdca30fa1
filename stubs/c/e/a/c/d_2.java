// Small stand-in for the OkGo library's StringCallback (obfuscated c.e.a.c.d), which no registry serves.
package c.e.a.c;

import android.os.Handler;

public abstract class d_2 extends a_2<String> {
    @Override public String a(okhttp3.Response raw, Handler main) throws Throwable {
        return raw.body().string();
    }
}
