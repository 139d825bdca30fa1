package com.belvivio.util;

import android.content.Context;

// 伪装密码的校验与保存，伪装密码存放在密码文件的末尾
public class BackupPwdChecker {
    private final Context context;
    /**
     * PasswordIniData gets a 2120-byte buffer, the size given for the SD card password file.
     */
    private final PasswordIniData iniData = new PasswordIniData(new byte[2120]);

    public BackupPwdChecker(Context context) {
        this.context = context;
    }

    public boolean check(String pwd) {
        // The password is accepted if either copy holds it, the SD card one or the private one.
        return iniData.verifyFakePassword(FilePaths.getPrimaryFile(), pwd)
                || iniData.verifyFakePassword(FilePaths.getPwdFile(context), pwd);
    }

    public boolean saveFakePassword(String pwd) {
        boolean saved = iniData.writeFakePassword(FilePaths.getPrimaryFile(), pwd);
        // Both copies are always written. The non-short-circuit | keeps the second write from
        // being skipped, and true means at least one write succeeded.
        return iniData.writeFakePassword(FilePaths.getPwdFile(context), pwd) | saved;
    }
}
