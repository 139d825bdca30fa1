/*
 * Application class that applies the saved locale before the base context attaches and forwards
 * configuration changes to LocaleHelper. At startup it keeps the application context in a static
 * field and starts crash reporting with a channel read from resources. It also initializes
 * NetManager, and rebuilds OkGo's OkHttp client so that it ignores proxies and has no logging
 * interceptor, then switches off OkGo logging and initializes ViewUtils.
 */
package com.belvivio.mima;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.tencent.bugly.crashreport.CrashReport;

import com.belvivio.mima.myutil.AppPrefs;
import com.belvivio.mima.myutil.LocaleHelper;
import com.belvivio.mima.myutil.ViewUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.utils.OkLogger;

import app.net.NetManager;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class CrashApplication extends Application {
    /**
     * The field holds the application context, which lives as long as the process, so the
     * static-context lint warning is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    /**
     * Returned as the same mutable list to every caller of getLanguageCodes.
     */
    private static final List<String> languageCodes = new ArrayList<>(3);

    public static Context getAppContext() {
        return appContext;
    }

    public static List<String> getLanguageCodes() {
        return languageCodes;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Apply locale before super.attachBaseContext to ensure correct configuration
        base = LocaleHelper.wrap(base, AppPrefs.getInstance());
        // The wrapped context must go to super so that resources resolve with the chosen locale
        // from the start.
        super.attachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so getAppContext works for everything initialized after this line.
        appContext = getApplicationContext();

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(appContext);
        // The channel reported with crashes is read from the DOWN_HOME string resource.
        strategy.setAppChannel(appContext.getResources().getString(R.string.DOWN_HOME));
        //initCrashReport参数说明：
        //第一个参数是上下文Context
        //第二个参数是APP ID
        //第四个参数则是刚刚创建的策略。
        CrashReport.initCrashReport(appContext, "YOUR_APP_ID", false, strategy);

        NetManager.init(this);

        //1 create okhttpClient builder
        //2 disable proxy
        //3 disable log
        //4 set it back
        OkGo instance = OkGo.getInstance();
        OkHttpClient.Builder okHttpBuilder = instance.getOkHttpClient().newBuilder();
        // NO_PROXY makes connections ignore any system proxy setting.
        okHttpBuilder.proxy(Proxy.NO_PROXY);
        // Removing through the Iterator avoids a ConcurrentModificationException while the
        // builder's interceptor list is edited.
        Iterator<Interceptor> iterator = okHttpBuilder.interceptors().iterator();
        while (iterator.hasNext()) {
            Interceptor interceptor = iterator.next();
            if (interceptor instanceof HttpLoggingInterceptor) {
                iterator.remove();
            }
        }
        // newBuilder leaves the existing client unchanged, so the rebuilt client has to be set
        // back on OkGo.
        OkHttpClient okHttpClient = okHttpBuilder.build();
        instance
                .setOkHttpClient(okHttpClient);


        OkLogger.debug(false);

        // Initialize ViewUtils
        ViewUtils.init(this);
    }


}
