package com.belvivio.mima.storage.filter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// 过滤掉隐藏文件
public class VisibleFileFilter {

    public File[] filter(File[] files) {
        List<File> visible = new ArrayList<File>();
        // Null input, which listFiles gives for a non-directory, yields an empty array. Order is
        // kept.
        if (files != null) {
            for (File file : files) {
                if (!file.isHidden()) {
                    visible.add(file);
                }
            }
        }
        return visible.toArray(new File[0]);
    }
}
