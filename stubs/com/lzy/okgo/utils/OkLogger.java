// Small stand-in for the OkGo library's OkLogger, which no registry serves.
package com.lzy.okgo.utils;

public class OkLogger {
    public static boolean enabled = true;

    public static void debug(boolean enable) { enabled = enable; }
}
