package com.belvivio.mima.myutil;

import java.io.File;

// 文件的识别键：绝对路径加最后修改时间
public class FileKeys {

    public static String buildKey(File file) {
        // There is no separator: "/sdcard/a.txt" modified at 123 gives "/sdcard/a.txt123". A
        // missing file ends in 0.
        return file.getAbsolutePath() + file.lastModified();
    }
}
