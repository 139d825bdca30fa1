package com.belvivio.mima.license;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belvivio.util.ConfigFileWriter;
import com.belvivio.util.DeviceIdentifier;
import com.belvivio.util.FilePaths;

import java.io.File;

public class LocalConfig {

    private final Context context;
    private String imei; // 手机硬件IMEI号码
    private String mac;
    private  String androidId;
    private String orderId;
    private String buyLevel;
    private String endTime;
    private File primaryDir;
    private File secondaryDir;

    /**
     * Used for saving. All three license values must be non-empty, or this throws before the
     * device identifiers are read. Unlike the one-argument constructor, it does not create the
     * directories.
     */
    public LocalConfig(Context context,String orderId,String buyLevel,String endTime){
        if(context == null){
            throw new RuntimeException("建立CBuyerHelper对象传入的上下文为null");
        }
        if(TextUtils.isEmpty(orderId)){
            throw new RuntimeException("建立CBuyerHelper对象传入的m_str_orderID为null");
        }
        if(TextUtils.isEmpty(buyLevel)){
            throw new RuntimeException("建立CBuyerHelper对象传入的m_str_buyLevel为null");
        }
        if(TextUtils.isEmpty(endTime)){
            throw new RuntimeException("建立CBuyerHelper对象传入的m_str_endTime为null");
        }
        this.context = context;

        primaryDir = FilePaths.getPrimaryDir();
        secondaryDir = FilePaths.getSecondaryDir(context);


        this.orderId = orderId;
        this.buyLevel = buyLevel;
        this.endTime = endTime;

        DeviceIdentifier d = new DeviceIdentifier();
        this.imei = d.getImei(context);
        this.mac = d.getMacAddress2(context);
        this.androidId = d.getAndroidId(context);

    }

    private File secondaryFile() {
        return FilePaths.getLicenseFile(secondaryDir);
    }

    /**
     * 返回主目录下的授权文件
     *
     * @return 授权文件
     */
    private File primaryFile() {
        return FilePaths.getLicenseFile(primaryDir);
    }

    /**
     * Used for reading. mkdir creates only the last directory level, and its result is ignored.
     */
    public LocalConfig(Context context) {
        this.context = context;
        DeviceIdentifier d = new DeviceIdentifier();
        this.imei = d.getImei(context);
        this.mac = d.getMacAddress2(context);
        this.androidId = d.getAndroidId(context);
        this.primaryDir = FilePaths.getPrimaryDir();
        this.secondaryDir = FilePaths.getSecondaryDir(context);
        if (primaryDir != null){
            primaryDir.mkdir();
        }
        if (secondaryDir != null){
            secondaryDir.mkdir();
        }

    }

    /**
     * 付费用户时，主目录授权文件存在则返回第一个值，否则副目录授权文件存在则返回第二个值
     *
     * @param whenBuyer 从主目录文件读出的值
     * @param whenNoBuyer 从副目录文件读出的值
     * @return 选出的值或错误提示
     */
    private String pick(String whenBuyer, String whenNoBuyer) {

        String result;
        // hasLicense rereads and decrypts both files on every call. The primary file wins over the
        // secondary one. The Chinese messages are returned as values, not thrown.
        if (this.hasLicense()) {
            if (primaryExists()) {
                result=whenBuyer;
            } else if (secondaryExists()) {
                result=whenNoBuyer;
            } else {
                result="配置文件丢失,请致电客服";
            }

        } else {
            result="不是付费用户";
        }
        return result;
    }

    private boolean secondaryExists() {
        return  secondaryDir==null? false : FilePaths.hasLicenseFile(secondaryDir);
    }

    private boolean primaryExists() {
        return primaryDir==null?false:FilePaths.hasLicenseFile(primaryDir);
    }

    public File appFile() {
        return FilePaths.getAppFile(context);
    }

    /**
     * 返回SD卡上的授权文件
     *
     * @return 对象，类型File
     */
    public File sdFile() {
        return FilePaths.getSdFile();
    }

    /**
     * 当解析到用户为付费用户时，返回其购买级别
     *
     * @return 购买级别或错误提示
     */
    public String readBuyLevel() {

        File file = primaryFile();
        File file2 = secondaryFile();
        String str1 = "";
        String str2 = "";
        if (file != null) {
            // Each read builds a new ConfigParser, so the file is read and decrypted again.
            str1 = new ConfigParser(primaryFile(), imei, mac, androidId).readLevel();
            new ConfigParser(primaryFile(), imei, mac, androidId).hasBuyerInfo();
        }
        if (file2 != null) {
            str2 = new ConfigParser(secondaryFile(), imei, mac, androidId).readLevel();
        }
        return pick(str1, str2);
    }

    public String readOrderId() {
        File file = primaryFile();
        File file2 = secondaryFile();
        String orderId1 = "";
        String orderId2 = "";
        if (file != null) {
            orderId1 = new ConfigParser(file, imei, mac, androidId).readOrderId();
        }
        if (file2 != null) {
            orderId2 = new ConfigParser(file2, imei, mac, androidId).readOrderId();
        }
        return pick(orderId1, orderId2);
    }

    public boolean hasLicense(){
        File file = primaryFile();
        File file2 = secondaryFile();
        boolean os1 = false;
        boolean os2 = false;
        if (file != null) {
            os1 = new ConfigParser(file, imei, mac, androidId).hasBuyerInfo();
        }
        if (file2 != null) {
            os2 = new ConfigParser(file2, imei, mac, androidId).hasBuyerInfo();
        }
        // Non-short-circuit OR: a buyer marker in either file is enough.
        return os1 | os2;
    }

    /**
     * 授权文件缺失时按未过期处理
     */
    public boolean isNotExpiredOrMissing(){
        File file = primaryFile();
        File file2 = secondaryFile();
        // A null path counts as not expired. The result is therefore true when either file is
        // unexpired or a path is unavailable.
        boolean notExpired1 = true;
        boolean notExpired2 = true;
        if (file != null) {
            notExpired1 = new ConfigParser(file, imei, mac, androidId).isNotExpired();
        }
        if (file2 != null) {
            notExpired2 = new ConfigParser(file2, imei, mac, androidId).isNotExpired();
        }
       return notExpired1|notExpired2;
    }

    /**
     * 是否删除成功
     */
    public boolean deleteConfigs(){
        File file = primaryFile();
        File file2 = secondaryFile();
        // Both deletions are always attempted. The result is true if at least one succeeded.
        boolean isDeleted = false;
        if (file != null) {
            isDeleted = file.delete();
        }
        if(file2 != null){
            boolean d2 = file2.delete();
            isDeleted |= d2;
        }
        return isDeleted;
    }
    public boolean saveConfig() {
        byte[] fileBuff = new ConfigParser(imei, mac,androidId, orderId,
                buyLevel, endTime).toBytes();
        // The SD write runs first, and `|` does not short-circuit, so both copies are always
        // written. Both receive the same 1152 bytes, and the result is true if either write
        // succeeded.
        boolean orSaved = writeSdFile(fileBuff);
       return  writeAppFile(fileBuff) | orSaved;
    }
    /**
     * 写到应用内部存储空间
     *
     * @return 是否写入成功
     */
    public boolean writeAppFile(byte[] fileBuff) {
        boolean isWrited = false;
        File appFile = appFile();
        // Only writes into an existing file and never creates it here. A missing file returns
        // false.
        if (appFile.exists()) {
            isWrited = ConfigFileWriter.writeIntoFile(appFile, fileBuff);
        } else {
            Log.e("", "在应用内建立文件失败");
        }
        return isWrited;
    }
    /**
     * 写到SD卡
     *
     * @return 是否写入成功
     */
    public boolean writeSdFile(byte[] fileBuff) {
        boolean isWrited = false;
        File sdFile = this.sdFile();
        if (sdFile.exists()) {
            isWrited = ConfigFileWriter.writeIntoFile(sdFile, fileBuff);
        } else {
            Log.e("", "在SD卡上建立文件失败");
        }
        return isWrited;
    }


}
