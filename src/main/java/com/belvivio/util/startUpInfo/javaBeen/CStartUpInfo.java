package com.belvivio.util.startUpInfo.javaBeen;

import java.io.Serializable;

/**
 * 描述：一次启动的记录
 */
public class CStartUpInfo implements Serializable {
    /**
     * A plain record of one start. The setters let it be filled field by field after the
     * no-argument constructor.
     */
    private String appId;
    private int downLoadFrom;
    private int appVersion;
    private int usedCount;
    private String startTime;
    private String quitTime;
    private String mobileType;
    private String mobileMac;
    private int webServiceFrom;
    private String mobileSystemVersion;

    public CStartUpInfo() {
    }

    /**
     * Stores every argument as given, without checks.
     */
    public CStartUpInfo(String appId, int downLoadFrom, int appVersion, int usedCount, String startTime,
                        String quitTime, String mobileType, String mobileMac, int webServiceFrom,
                        String mobileSystemVersion) {
        this.appId = appId;
        this.downLoadFrom = downLoadFrom;
        this.appVersion = appVersion;
        this.usedCount = usedCount;
        this.startTime = startTime;
        this.quitTime = quitTime;
        this.mobileType = mobileType;
        this.mobileMac = mobileMac;
        this.webServiceFrom = webServiceFrom;
        this.mobileSystemVersion = mobileSystemVersion;
    }

    public String getAppId() { return appId; }

    public void setAppId(String appId) { this.appId = appId; }

    public int getDownLoadFrom() { return downLoadFrom; }

    public void setDownLoadFrom(int downLoadFrom) { this.downLoadFrom = downLoadFrom; }

    public int getAppVersion() { return appVersion; }

    public void setAppVersion(int appVersion) { this.appVersion = appVersion; }

    public int getUsedCount() { return usedCount; }

    public void setUsedCount(int usedCount) { this.usedCount = usedCount; }

    public String getStartTime() { return startTime; }

    public void setStartTime(String startTime) { this.startTime = startTime; }

    public String getQuitTime() { return quitTime; }

    public void setQuitTime(String quitTime) { this.quitTime = quitTime; }

    public String getMobileType() { return mobileType; }

    public void setMobileType(String mobileType) { this.mobileType = mobileType; }

    public String getMobileMac() { return mobileMac; }

    public void setMobileMac(String mobileMac) { this.mobileMac = mobileMac; }

    public int getWebServiceFrom() { return webServiceFrom; }

    public void setWebServiceFrom(int webServiceFrom) { this.webServiceFrom = webServiceFrom; }

    public String getMobileSystemVersion() { return mobileSystemVersion; }

    public void setMobileSystemVersion(String mobileSystemVersion) { this.mobileSystemVersion = mobileSystemVersion; }
}
