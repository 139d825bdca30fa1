/*
 * Finds and validates the stored license file. locateConfig prefers the file in the app's private
 * files directory and falls back to the same file name under a hidden directory in the shared
 * root. readConfig then parses that file with the device identifiers. It returns the order ID only
 * if buyer info is present and not expired; otherwise it throws the common error message.
 */
package com.belvivio.mima.service;

import android.content.Context;

import com.belvivio.mima.license.ConfigParser;
import com.belvivio.util.FilePaths;

import java.io.File;

public class ConfigStore {

	// 密码管家在手机里的目录名称
	private final String directoryName = ".dogoodsoft../nul";
	// 密码管家配置文件名
	private final String fileName = "level.ini";
	/**
	 * Null until locateConfig succeeds; readConfig treats null as a failed check and throws.
	 */
	private File configFile;

	public ConfigStore() {
	}

	public String readConfig(String imei, String macAddress,
                      String androidId) throws Exception {
		boolean loadConfigResult = false;

		ConfigParser configParser = new ConfigParser(configFile, imei, macAddress, androidId);

		if (configFile != null) {
			// The expiry check runs only when buyer info was found, so either failure leaves the
			// result false.
			loadConfigResult = configParser.hasBuyerInfo();

			if (loadConfigResult) {
				loadConfigResult = configParser.isNotExpired();
			}

		}

		if (!loadConfigResult) {
			throw new Exception("配置文件出错");
		}

		return configParser.readOrderId();
	}
	// 返回我们在手机里保存密码管家的目录
    public File getStorageDir() {
		// Creates the directory on demand and returns null when FilePaths has no root.
		File root = FilePaths.getRootDir();
		if (root == null) {
			return null;
		}
		
		File dir = new File(root, directoryName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		return dir;
	}
	
	public void locateConfig(Context context) throws Exception {
		File extDir = getStorageDir();
		File privDir = context.getFilesDir();

		File extFile = new File(extDir, fileName);
		File privFile = new File(privDir, fileName);
		// The private copy wins when both files exist; when neither does, the same error as a
		// failed read is thrown.
		if (privFile.exists()) { // 先找私有目录
			configFile = privFile;
		} else if (extFile.exists()) { // 再找公有目录
			configFile = extFile;
		} else {
			throw new Exception("配置文件出错");
		}
	}
	
}
