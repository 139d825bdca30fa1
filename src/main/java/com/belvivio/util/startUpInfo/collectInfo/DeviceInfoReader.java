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
                String a0 = info.getImeiSim1();
                String a1 = info.getImeiSim2();
                boolean a0State = info.isSim1Ready();
                boolean a1State = info.isSim2Ready();

                if ((a0State && a1State) || (a0State && !a1State) || a0State || !a1State) {
                    result = a0;
                } else {
                    result = a1;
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
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  //定义时间格式
        String str = simpleDateFormat.format(date); //获取String类型的时间
        return str;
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
        int result = 999;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = telephonyManager.getSimOperator();  //当前系统的营运商
            if (operator == null || operator.equals("")) {
                operator = "999";
            }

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
                String a0 = info.getImsiSim1();
                String a1 = info.getImsiSim2();

                boolean a0State = info.isSim1Ready();
                boolean a1State = info.isSim2Ready();

                if ((a0State && a1State) || (a0State && !a1State)) {
                    result = parseOperatorType(a0);
                } else if (a0State || a1State) {
                    result = parseOperatorType(a1);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    public int parseOperatorType(String IMSI) {
        int type = 999;
        if (IMSI.equals("46000") || IMSI.equals("46002")) {
            type = 1;//"中国移动";
        } else if (IMSI.equals("46001")) {
            type = 2;//"中国联通";
        } else if (IMSI.equals("46003")) {
            type = 3;//"中国电信";
        } else {
            type = 999; //其它运营商
        }
        return type;
    }
}
