package com.belvivio.mima.license;

import android.content.Context;

import com.belvivio.util.BackupPwdChecker;

/**
 * 检查本地的用户授权信息
 */
public class LicenseChecker {

    private Context context;
    private String buyLevel;
    private String orderId;
    private int version = 1;
    private boolean hasBuyerInfo;
    private boolean notExpired;

    /**
     * All values are read once here. Later changes to the license files are not seen until a new
     * instance is made.
     */
    public LicenseChecker(Context context) {
        super();
        LocalConfig localConfig = new LocalConfig(context);
        hasBuyerInfo = localConfig.hasLicense();
        notExpired = localConfig.isNotExpiredOrMissing();
        buyLevel = localConfig.readBuyLevel();
        orderId = localConfig.readOrderId();
        this.context = context;
    }

    /**
     * 检查用户是否为授权未过期的付费用户
     * @return true,用户有付费信息且授权未过期
     */
    public boolean isValidBuyer() {

        // Both flags come from LocalConfig, where each is true if either license file qualifies.
        if (hasBuyerInfo &&  notExpired) {
            return true;
        } else {
            return false;
        }
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * 与isValidBuyer()的判断相同
     *
     * @return true,用户有付费信息且授权未过期
     */
    public boolean hasValidLicense() {
        if (hasBuyerInfo && notExpired) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 校验输入的备份密码
     * @param phoneInput 输入的密码字符串
     * @return true用户输入正确,false用户输入错误
     */
    public boolean checkBackupPassword(String phoneInput) {
        BackupPwdChecker checker = new BackupPwdChecker(context);
        return checker.check(phoneInput);
    }
}
