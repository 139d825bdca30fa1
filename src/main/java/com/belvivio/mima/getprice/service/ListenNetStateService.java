package com.belvivio.mima.getprice.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.belvivio.mima.license.ConfigLoader;

/**
 * 描述：监听网络状态，联网后在后台获取最新价格
 */
public class ListenNetStateService extends Service {
    private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Receivers run on the main thread, so the price fetch goes to a new thread.
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                // Each connected event starts its own thread, so several fetches may overlap.
                new Thread(ConfigLoader::fetchPrice).start();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it runs only while started.
        return null;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(netReceiver);
        super.onDestroy();
    }
}
