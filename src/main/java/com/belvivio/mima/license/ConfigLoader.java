package com.belvivio.mima.license;

import android.text.TextUtils;
import android.util.Log;

import com.belvivio.util.BracketUtil;
import com.belvivio.util.config.AppFlags;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 与服务器通信，检查用户授权的订单Id号
 */
public class ConfigLoader {
    private String orderId;
    private String endTime;
    private String buyLevel;
    /**
     * Only set by checkPurchase for the server codes error_no_exist, 1, 0 and -1. Any other reply
     * leaves it unchanged, so it stays null until one of those codes is seen.
     */
    public String status = null;
    private String errorMessage;

    /**
     *  获取最新的价格,并加载
     * @return 如果获取服务器上的最新价格成功,则返回true;否则返回false
     */
    public static boolean fetchPrice(){
        // The reply is reduced to its bracket content by fetchUrl. It is then split into three
        // parts, one for each price tier.
        String serverUrl = "http://appstore.example/getprice.php?app_id=a005";
        String serverReturn = fetchUrl(serverUrl);
        try {
            // The "][" separators become '#' before splitting, so a reply x][y][z gives three
            // parts. Exactly three parts are required. A reply without "][" splits into a single
            // element and returns false.
            String serverReturnArray[] = serverReturn.replaceAll("\\]\\[", "#").split("#");
            if (serverReturnArray.length == 3) {
                AppFlags.codeLow = serverReturnArray[0];
                AppFlags.codeMid = serverReturnArray[1];
                AppFlags.codeHigh = serverReturnArray[2];
                return true;
            } else {
                Log.e("", "获取服务器最新价格返回的数组长度错误，服务器返回信息为:" + serverReturn);
                return false;
            }
        } catch (Exception e) {
            Log.e("", "获取服务器最新价格返回数据解析错误，服务器返回信息为:" + serverReturn);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Network failures never throw out of this method. Malformed URL and IO errors are logged, and
     * whatever was read so far, possibly nothing, still goes to extractBracketContent. Connect and
     * read each time out after 3000 ms.
     */
    private static String fetchUrl(String urlString) {
        String serverReturn = "";
        try {
            URL url = new URL(urlString);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            conn.connect();
            BufferedReader in = new BufferedReader(new InputStreamReader(conn
                    .getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // Line breaks are dropped, so lines are joined directly.
                serverReturn += line;
            }

        } catch (MalformedURLException e1) {
            Log.e("", "付费用户模块解析URL地址出现异常 " + e1);
            e1.printStackTrace();
        } catch (IOException e2) {
            Log.e("", "付费用户模块IO出现异常 " + e2);
            e2.printStackTrace();
        }
        serverReturn = BracketUtil.extractBracketContent(serverReturn);
        return serverReturn;
    }

    /**
     * Returns null when the text does not match the pattern.
     */
    private Date parseDate(String s, String pattern) {
        Date birth = null;
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            birth = sdf.parse(s);
        } catch (ParseException e) {
            Log.e("", "字符串转日期出现异常:" + e);
            e.printStackTrace();
        }
        return birth;
    }

    /**
     *
     * @param orderNo 服务器上存储的是订单号
     * @param imeiPhone 手机的IMEI
     * @param macPhone 手机的网卡地址
     * @param androidIdPhone 手机的Android ID
     * @return 购买级别与过期时间的说明，失败时为null
     */
    public String checkPurchase(String orderNo, String imeiPhone, String macPhone, String androidIdPhone) {
        System.out.println("--------------->>订单号：" + orderNo);
        String returnString = null;
        if (TextUtils.isEmpty(orderNo) ||
                TextUtils.isEmpty(imeiPhone) ||
                TextUtils.isEmpty(macPhone) ||
                TextUtils.isEmpty(androidIdPhone)){
            setErrorMessage("服务器异常");
        }

        // If encoding fails, dataurl stays empty, and fetchUrl then logs a malformed URL.
        String dataurl = "";
        try {
            dataurl = "http://appstore.example/usecheck.php?WIDout_trade_no="
                    + URLEncoder.encode(orderNo, "utf-8")
                    + "&imei=" + URLEncoder.encode(imeiPhone, "utf-8") +
                    "&netcar=" + URLEncoder.encode(macPhone, "utf-8") +
                    "&hid=" + URLEncoder.encode(androidIdPhone, "utf-8") +
                    "&app_id=a005";
        } catch (UnsupportedEncodingException e1) {
            setErrorMessage("服务器异常");
            Log.e("", " 购买用户效验或在新手机上使用订单号 " + e1);
            e1.printStackTrace();
        }

        // The exact status strings are compared before the generic parse, so a code such as "1"
        // never reaches the split branch. Only the success branch sets returnString. Every other
        // outcome returns null and leaves orderId, buyLevel and endTime unchanged.
        String huiFuGouMai = fetchUrl(dataurl);
        if ((huiFuGouMai.equals("error_WIDout_trade_no_null")) ||
                (huiFuGouMai.equals("error_imei_null")) ||
                (huiFuGouMai.equals("error_netcar_null")) ||
                (huiFuGouMai.equals("error_hid_null"))) { // 请求参数错误
            setErrorMessage("请求参数错误");
            Log.e("", "huiFuGouMai" + "参数错误");

        } else if (huiFuGouMai.equals("error_no_exist")) {
            setErrorMessage("此订单号不存在");
            status = "error_no_exist";
        } else if (huiFuGouMai.equals("1")) { // 授权过期
            setErrorMessage("授权过期");
            status = "1";
        } else if (huiFuGouMai.equals("0")) { // 此用户未支付
            setErrorMessage("此用户未支付");
            status = "0";
        } else if (huiFuGouMai.equals("-1")) { // 此用户已使用3部手机
            setErrorMessage("此用户已使用3部手机");
            status = "-1";
        } else if (huiFuGouMai.equals("") || huiFuGouMai.equals(" ")) { // 服务器返回异常
            setErrorMessage("服务器返回参数异常");

        } else {
            try {
                // A success reply has the form level][endTime. Fewer than two parts throws
                // ArrayIndexOutOfBoundsException, which is caught below as a bad reply. Parts
                // after the second are ignored.
                huiFuGouMai = huiFuGouMai.replaceAll("\\]\\[", "#");
                String huiFuGouMaiArray[] = huiFuGouMai.split("#");
                returnString = "您的购买级别是:" + huiFuGouMaiArray[0] + " 将于:"
                        + huiFuGouMaiArray[1] + "过期";
                // The setters only run after both indices were read, so a malformed reply stores
                // none of them.
                setOrderId(orderNo);
                setBuyLevel(huiFuGouMaiArray[0]);
                setEndTime(huiFuGouMaiArray[1]);
            } catch (Exception e) {
                setErrorMessage("服务器返回参数异常");
                e.printStackTrace();
            }

        }
        return returnString;
    }

    public String getBuyLevel() {
        return buyLevel;
    }

    public String getEndTime() {
        return endTime;
    }

    public boolean isNotExpired(){
        // endTime must match yyyy-MM-dd HH:mm:ss. An unparseable value counts as not expired here,
        // the opposite of ConfigParser.isNotExpired.
        Date endDate = parseDate(endTime, "yyyy-MM-dd HH:mm:ss");
        Date nowDate = new Date();
        // 截止时间无法解析或尚未到达截止时间
        if (endDate == null || nowDate.before(endDate)) {
            return true;
        } else {
            return false;
        }
    }

    private void setBuyLevel(String str_buyLevel) {
        this.buyLevel = str_buyLevel;
    }

    private void setEndTime(String endtime) {
        this.endTime = endtime;
    }

    private void setErrorMessage(String message) {
        this.errorMessage = message;
    }

    private void setOrderId(String orderId) {
        this.orderId = orderId;
    }

}
