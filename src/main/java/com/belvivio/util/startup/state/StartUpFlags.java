/*
 * Global mutable switches for startup reporting, shared through static fields.
 */
package com.belvivio.util.startup.state;

/**
 * 描述：启动日志上报标志类
 */
public class StartUpFlags {
    public static boolean debugMode = false;
    public static boolean uploadEnabled = true;
}
