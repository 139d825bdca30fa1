/*
 * Reads the Android ID, IMEI and Wi-Fi MAC address, returning the string "unknow" when a value
 * cannot be obtained. Each getter catches its own exceptions and records the latest failure in
 * errorCode and errorMessage, using the fixed codes 1, 2 and 3. The IMEI and MAC reads depend on
 * the API level reported by AndroidVersions.
 */
package com.belvivio.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.belvivio.mima.myutil.AndroidVersions;

public class DeviceIdentifier {
    private final int imeiCode = 1;
    private final int macCode = 2;
    private final int androidIdCode = 3;
    /**
     * Holds only the most recent failure; a later successful call does not reset it.
     */
    private int errorCode;
    private String errorMessage;

    public DeviceIdentifier(){

    }

    public String getAndroidId(Context context){
        String androidId = null;
        try{
            androidId = Settings.Secure.getString(context.getContentResolver() , Settings.Secure.ANDROID_ID);
        }catch (Exception ex){
            ex.printStackTrace();

            errorCode = androidIdCode;
            errorMessage = ex.getMessage();
        }

        // The "unknow" fallback is the same value PasswordIniData.decryptOrUnknown treats as "no
        // identifier".
        if(androidId == null)
            androidId = "unknow";
        return androidId;
    }

    public String getImei(Context context) {
        // On newer API levels no read is attempted; code 1 is recorded and "unknow" is returned.
        if(AndroidVersions.isBeforeApi29()){
            String imei = null;
            try{
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = telephonyManager.getDeviceId();
            }catch (Exception ex){
                ex.printStackTrace();

                errorCode = imeiCode;
                errorMessage = ex.getMessage();
            }

            if (imei == null)
                imei = "unknow";
            return imei;
        }else{
            errorCode = imeiCode;
            errorMessage = "Since Android Q IMEI code access is unavailable";
            return "unknow";
        }
    }

    public String getMacAddress2(Context context){
        // On API 23 and later the fixed address below is returned and no error is recorded, unlike
        // the IMEI path.
        if(AndroidVersions.isBeforeApi23()){
            String macAddress = null;
            try{
                WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(
                        Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMan.getConnectionInfo();

                // Any exception, including a null service or connection info, is caught below and
                // recorded as code 2.
                macAddress = wifiInfo.getMacAddress();
            }catch (Exception ex){
                ex.printStackTrace();

                errorCode = macCode;
                errorMessage = ex.getMessage();
            }

            if(macAddress == null)
                macAddress = "unknow";
            return macAddress;
        }else{
            return "02:00:00:00:00:00";
        }
    }
}
