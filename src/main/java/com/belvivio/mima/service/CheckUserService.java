/*
 * Runs a background license check on a worker thread. onHandleIntent has ConfigStore find the
 * local config file, gathers the device IMEI, MAC address and Android ID, and reads the stored
 * order from the file. On about half of the runs, chosen at random, verifyConfig then asks
 * ConfigLoader to check the purchase online when a network is available. Failures from both steps
 * are thrown with the same message text. The catch in onHandleIntent matches that text to wipe the
 * local configs and kill the app's background processes.
 */
package com.belvivio.mima.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Intent;

import com.belvivio.mima.license.ConfigLoader;
import com.belvivio.mima.license.LocalConfig;
import com.belvivio.util.DeviceIdentifier;
import com.belvivio.util.LogUtil;
import com.belvivio.util.NetworkChecker;

import java.util.Random;

public class CheckUserService extends IntentService {

	/**
	 * Shared by both steps in onHandleIntent; locateConfig must run before readConfig because it
	 * sets the file that readConfig parses.
	 */
	private final ConfigStore configStore = new ConfigStore();
	public CheckUserService() {
		super("MYIntentService"); //这里可以为service命名
	}

	/**
	 * Acts only when the network is up and checkPurchase returns null; a non-null return ends the
	 * check with no change, and so does a null status.
	 */
	public void verifyConfig(String config, String imei, String macAddress, String androidId) throws Exception {
		NetworkChecker networkChecker = new NetworkChecker(this);
		//判断网络是否开启
		boolean isNetworkAvailable = networkChecker.isNetworkAvailable();
		if (isNetworkAvailable) {
			ConfigLoader configLoader = new ConfigLoader();
			// 获取网络返回值，如果网络返回值没有问题
			// 那就不进入下面逻辑
			if (configLoader.checkPurchase(config,imei,macAddress,androidId) == null) {

				// Read only after checkPurchase has run, because the status comes from that call.
				String loadConfigRet = configLoader.status;
				// 网络返回配置文件信息出错
				if (loadConfigRet != null) {
					if (loadConfigRet.equals("error_no_exist")
							|| loadConfigRet.equals("1")
							|| loadConfigRet.equals("0")) {
						new LocalConfig(this).deleteConfigs();	// 网络返回有问题，清空配置文件
						// The exact message text matters, because onHandleIntent compares against
						// it to decide whether to clean up.
						throw new Exception("配置文件出错");
					}

					boolean verify = configLoader.isNotExpired();
					if (!verify) {
						new LocalConfig(this).deleteConfigs();
						throw new Exception("配置文件出错");
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.log("this is service", "暗桩检测完成");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LogUtil.log("this is service", "暗桩开始检测");
		try {

			configStore.locateConfig(this);
			DeviceIdentifier deviceIdentifier = new DeviceIdentifier();
			String imei = deviceIdentifier.getImei(this);
			String macAddress = deviceIdentifier.getMacAddress2(this);
			String androidId = deviceIdentifier.getAndroidId(this);
			String config = configStore.readConfig(imei, macAddress, androidId);
			
			Random rand = new Random();
			// nextInt(2) yields 0 or 1, so num is 1 or 2 and the online check runs on roughly half
			// of the calls.
			int num = rand.nextInt(2) + 1;
			if (num == 1) {
				verifyConfig(config,imei, macAddress, androidId);
			}

		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getMessage();
			// Only the shared message triggers the cleanup; any other exception is just printed.
			if (msg.equals("配置文件出错")) {
				new LocalConfig(this).deleteConfigs();
				ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				// Ends the app's own background processes once its configs are gone.
				am.killBackgroundProcesses(getPackageName());
			}
		}
	}
}
