package com.belvivio.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

// 应用用到的目录与文件
public class FilePaths {
    private static final String ROOT_NAME = "MIMA";              // SD卡上的应用目录
    private static final String PWD_FILE = "mima.ini";           // SD卡上的密码文件(2120字节)
    private static final String PRIVATE_PWD_FILE = "pwd.txt";    // 私有目录中的密码文件副本
    private static final String LICENSE_DIR = ".dogoodsoft../nul";
    private static final String LICENSE_FILE = "level.ini";

    // SD卡未挂载时返回null
    public static File getRootDir() {
        // Null unless external storage is mounted read-write. Every SD card path below then
        // inherits that null.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return new File(Environment.getExternalStorageDirectory(), ROOT_NAME);
    }

    private static File inRoot(String name) {
        File root = getRootDir();
        return root == null ? null : new File(root, name);
    }

    // 文件不存在则建立(写文件前调用)
    private static File create(File file) {
        if (file != null && !file.exists()) {
            try {
                // Creating the directories first keeps createNewFile from failing on a missing
                // MIMA directory. A failure is only logged, and the File is still returned.
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Getters that go through create() make the file on access, while the others only name it. All
     * the SD card names here point at the same mima.ini.
     */
    public static File getSdCardFile() { return create(inRoot(PWD_FILE)); }

    public static File getSecondaryFile() { return create(inRoot(PWD_FILE)); }

    public static File getIniFile() { return inRoot(PWD_FILE); }

    public static File getSdIniFile() { return inRoot(PWD_FILE); }

    public static File getOldConfigFile() { return inRoot(PWD_FILE); }

    public static File getPrimaryFile() { return inRoot(PWD_FILE); }

    /**
     * This is the same file as getPwdFile, created if absent.
     */
    public static File getBackupFile(Context context) { return create(getPwdFile(context)); }

    /**
     * Unlike the SD card paths, this one is never null.
     */
    public static File getPwdFile(Context context) { return new File(context.getFilesDir(), PRIVATE_PWD_FILE); }

    public static File getPrivateIniFile(Context context) { return getPwdFile(context); }

    public static boolean hasConfigDir() {
        File root = getRootDir();
        return root != null && root.exists();
    }

    public static boolean hasConfigFile() {
        File file = getIniFile();
        return file != null && file.exists();
    }

    // 授权文件level.ini所在的两个目录
    public static File getPrimaryDir() { return inRoot(LICENSE_DIR); }

    public static File getSecondaryDir(Context context) { return context.getFilesDir(); }

    public static File getLicenseFile(File dir) { return dir == null ? null : new File(dir, LICENSE_FILE); }

    public static boolean hasLicenseFile(File dir) { return new File(dir, LICENSE_FILE).exists(); }

    /**
     * Null when the SD card is not mounted.
     */
    public static File getSdFile() { return create(getLicenseFile(getPrimaryDir())); }

    public static File getAppFile(Context context) { return create(getLicenseFile(getSecondaryDir(context))); }
}
