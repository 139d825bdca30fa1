// Small stand-in for the OkGo library's FileCallback, which no registry serves:
// writes the body to dir/fileName and reports progress.
package com.lzy.okgo.callback;

import android.os.Handler;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCallback extends AbsCallback<File> {
    private final String dir;
    private final String fileName;

    public FileCallback(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
    }

    @Override public File convertResponse(okhttp3.Response raw, Handler main) throws Throwable {
        File file = new File(dir, fileName);
        // A null dir or fileName gets no default here, unlike OkGo's FileCallback.
        file.getParentFile().mkdirs();
        long total = raw.body().contentLength(), done = 0;
        int shown = -1;
        byte[] buf = new byte[8192];
        try (InputStream in = raw.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                done += n;
                if (total > 0 && (int) (done * 100 / total) != shown) {
                    shown = (int) (done * 100 / total);
                    final Progress progress = new Progress((float) done / total);
                    main.post(() -> downloadProgress(progress));
                }
            }
        }
        return file;
    }
}
