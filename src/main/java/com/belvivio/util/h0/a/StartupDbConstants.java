package com.belvivio.util.h0.a;

/**
 * 描述：启动日志数据库常量
 */
public class StartupDbConstants {
    public static String defaultTable = "info";

}
