/*
 * Hands one CStartUpInfo to CSendStartUpInfoService by starting it with an Intent. The record
 * travels as a Serializable extra under the key "startInfo", which the service must read under the
 * same key. With a null context nothing is sent and only a stack trace is printed.
 */
package com.belvivio.util.startup.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvivio.util.startUpInfo.javaBeen.CStartUpInfo;
import com.belvivio.util.startUpInfo.sendService.CSendStartUpInfoService;

/**
 * 描述：启动日志上报管理
 */
public class StartUpReporter {

    private Context context;
    private CStartUpInfo info;

    /**
     * 构造函数，传入上下文和需要发送的信息
     *
     * @param ctx  Context
     * @param info CStartUpInfo
     */
    public StartUpReporter(Context ctx, CStartUpInfo info) {
        this.context = ctx;
        this.info = info;
    }

    /**
     * call CSendStartUpInfoService to send startInfo
     */
    private void sendInfo(CStartUpInfo info) {
        if (context != null) {
            Intent intent = new Intent(context, CSendStartUpInfoService.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("startInfo", info);
            intent.putExtras(bundle);
            context.startService(intent);
        } else
            try {
                throw new Exception("发送启动时，构造函数的上下文context为空");
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * call sendInfo to send
     */
    public void send() {
        // Sends the record given to the constructor; each call starts the service again.
        sendInfo(info);
    }
}
