/*
 * Reads device and SIM details for startup reporting: IMEI, OS version, model, manufacturer,
 * operator and the current time. Most getters start from the placeholder "unknow" or 999 and keep
 * it when the platform call throws. The dual-SIM methods load data from CTelephoneInfo and pick a
 * card from the two ready flags, falling back to the single-SIM getters when the device is not
 * dual-SIM.
 */
package com.belvivio.util.startUpInfo.collectInfo;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述：获取设备信息
 */
class DeviceInfoReader {
    private Context context;

    public DeviceInfoReader(Context c) {
        this.context = c;
    }


    private void logError(String action, Exception e) {
    }

    //获取IMEI：
    public String getImei() {
        String result = "unknow";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, such as a SecurityException without phone-state permission, leaves
            // the "unknow" result.
            result = tm.getDeviceId();
        } catch (Exception e) {
            logError("unknow", e);
        }
        return result;
    }

    //获取系统版本：
    public String getOsVersion() {
        String result = "unknow";
        try {
            result = Build.VERSION.RELEASE; //string
        } catch (Exception e) {
            logError("unknow", e);
        }
        return result;
    }

    //获取"双卡"设备编号
    public String getSimDeviceId(Context ctx) {
        String result = "unknow";
        try {
            CTelephoneInfo info = CTelephoneInfo.getInstance(ctx);
            info.loadSimInfo();
            if (!info.isDualSim()) {
                result = getImei();
            } else {
                String imei1 = info.getImeiSim1();
                String imei2 = info.getImeiSim2();
                boolean sim1Ready = info.isSim1Ready();
                boolean sim2Ready = info.isSim2Ready();

                // The whole condition reduces to sim1Ready || !sim2Ready, so card two's IMEI is
                // used only when card one is not ready and card two is.
                if ((sim1Ready && sim2Ready) || (sim1Ready && !sim2Ready) || sim1Ready || !sim2Ready) {
                    result = imei1;
                } else {
                    result = imei2;
                }
            }
        } catch (Exception e) {
            logError("unknow", e);
        }
        return result;
    }

    //获取手机型号：
    public String getModel() {
        String result = "unknow";
        try {
            result = android.os.Build.MODEL; //string
        } catch (Exception e) {
            logError("unknow", e);
        }
        return result;
    }

    //获取当前时间：
    public String getCurrentTime() {
        Date date = new Date(System.currentTimeMillis());  //获取当前时间
        // Uses the default locale and time zone; a new formatter is built on each call, so no
        // formatter is shared between threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  //定义时间格式
        return simpleDateFormat.format(date); //获取String类型的时间
    }

    //获取生产厂商：
    public String getManufacturer() {
        String result = "unknow";
        try {
            result = android.os.Build.MANUFACTURER; //string
        } catch (Exception e) {
            logError("unknow", e);
        }
        return result;
    }

    //获取手机运营商：
    public int getSimOperatorType(Context context) {
        // 999 stays the result for an unknown, empty or failing lookup.
        int result = 999;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = telephonyManager.getSimOperator();  //当前系统的营运商
            if (operator == null || operator.equals("")) {
                operator = "999";
            }

            // Matched by prefix, so any operator string beginning with 46002, for example, yields
            // 1.
            if (operator.startsWith("46000") || operator.startsWith("46002")) {
                result = 1; //中国移动
            } else if (operator.startsWith("46001")) {
                result = 2;//中国联通
            } else if (operator.startsWith("46003")) {
                result = 3;//中国电信
            } else {
                result = 999; //其它运营商
            }
        } catch (Exception e) {
        }
        return result;
    }

    //获取"双卡"运营商编号
    public int getOperatorType() {
        int result = 999;
        try {
            CTelephoneInfo info = CTelephoneInfo.getInstance(context);
            info.loadSimInfo();
            if (!info.isDualSim()) {
                result = getSimOperatorType(context);
            } else {
                String operator1 = info.getOperatorSim1();
                String operator2 = info.getOperatorSim2();

                boolean sim1Ready = info.isSim1Ready();
                boolean sim2Ready = info.isSim2Ready();

                // Card one wins whenever it is ready; card two's operator is used only when card
                // one is not ready, and with neither ready the result stays 999.
                if ((sim1Ready && sim2Ready) || (sim1Ready && !sim2Ready)) {
                    result = parseOperatorType(operator1);
                } else if (sim1Ready || sim2Ready) {
                    result = parseOperatorType(operator2);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Unlike getSimOperatorType this needs an exact match: "46001" gives 2, but a longer string
     * starting with it gives 999. A null operator throws NullPointerException from equals, which
     * getOperatorType catches, leaving 999.
     */
    public int parseOperatorType(String operator) {
        int type = 999;
        if (operator.equals("46000") || operator.equals("46002")) {
            type = 1;//"中国移动";
        } else if (operator.equals("46001")) {
            type = 2;//"中国联通";
        } else if (operator.equals("46003")) {
            type = 3;//"中国电信";
        } else {
            type = 999; //其它运营商
        }
        return type;
    }
}
