package com.belvivio.util.startUpInfo.sendService;

import android.app.IntentService;
import android.content.Intent;

import com.belvivio.util.startup.db.StartupDao;
import com.belvivio.util.startUpInfo.javaBeen.CStartUpInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 描述：保存启动记录，上报所有未发送的记录，发送成功的从数据库删除
 */
public class CSendStartUpInfoService extends IntentService {
    private static final String SEND_URL = "http://appstore.vendor.example/startup.php";

    public CSendStartUpInfoService() {
        super("CSendStartUpInfoService");
    }

    /**
     * Runs on the IntentService worker thread. The record in the intent is stored before any send,
     * so it survives a failed send. Then every stored record is tried, and only those the server
     * answered with 200 are deleted.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        StartupDao dao = new StartupDao(this);
        // A null intent, or one without "startInfo", stores nothing but still sends the records
        // already stored.
        CStartUpInfo info = intent == null ? null : (CStartUpInfo) intent.getSerializableExtra("startInfo");
        if (info != null) {
            dao.insert(info);
        }
        for (CStartUpInfo stored : dao.queryAll()) {
            if (send(stored)) {
                dao.delete(stored);
            }
        }
        dao.close();
    }

    /**
     * Posts one record as a form body. Returns true only on HTTP 200; any IOException, timeout
     * included, gives false, so the record stays stored.
     */
    private boolean send(CStartUpInfo info) {
        Object[] fields = {"appId", info.getAppId(), "downLoadFrom", info.getDownLoadFrom(),
                "appVersion", info.getAppVersion(), "usedCount", info.getUsedCount(),
                "startTime", info.getStartTime(), "quitTime", info.getQuitTime(),
                "mobileType", info.getMobileType(), "mobileMac", info.getMobileMac(),
                "webServiceFrom", info.getWebServiceFrom(), "mobileSystemVersion", info.getMobileSystemVersion()};
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Even indexes hold names and odd ones values, and each value is URL-encoded as UTF-8.
            // For example the body starts "appId=a005&downLoadFrom=...".
            for (int i = 0; i < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(SEND_URL).openConnection();
            // Connect and read each wait up to 3 s, so an unreachable server can cost about 6 s
            // per stored record.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            int code = conn.getResponseCode();
            return code == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
