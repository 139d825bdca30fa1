/*
 * Assembles one CStartUpInfo from device readings and the launch counter. Constructing
 * LaunchCounter increments the stored count, so every collect call records a launch. Start and
 * quit times are both read now, and mobileType joins manufacturer and model with no separator.
 */
package com.belvivio.util.startUpInfo.collectInfo;

import android.content.Context;

import com.belvivio.util.startUpInfo.javaBeen.CStartUpInfo;

/**
 * 描述：启动日志收集管理员
 */
public class StartUpInfoCollector {

    public static CStartUpInfo collect(Context context, String appId, int downLoadFrom, int appVersion) {
        DeviceInfoReader deviceInfoReader = new DeviceInfoReader(context);
        LaunchCounter counter = new LaunchCounter(context);
        int usedCount = counter.getCount();
        String startTime = deviceInfoReader.getCurrentTime();
        String quitTime = deviceInfoReader.getCurrentTime();
        String mobileType = deviceInfoReader.getManufacturer() + deviceInfoReader.getModel();
        String mobileMac = deviceInfoReader.getSimDeviceId(context);
        int webServiceFrom = deviceInfoReader.getOperatorType();
        String mobileSystemVersion = deviceInfoReader.getOsVersion();
        return new CStartUpInfo(appId, downLoadFrom, appVersion, usedCount, startTime, quitTime, mobileType, mobileMac, webServiceFrom, mobileSystemVersion);
    }
}
