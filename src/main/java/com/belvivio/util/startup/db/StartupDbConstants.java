/*
 * Holds the table name read when each StartupDao is built.
 */
package com.belvivio.util.startup.db;

/**
 * 描述：启动日志数据库常量
 */
public class StartupDbConstants {
    public static String defaultTable = "info";

}
