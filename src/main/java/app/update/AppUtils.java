/*
 * Answers environment questions for the update flow: whether external storage is mounted, whether
 * a URL answers with HTTP 200, and the app's own version code and name. Both version getters share
 * one package-manager lookup, which gives 0 or empty text when it fails.
 */
package app.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 更新用到的环境检查与版本信息
 */
public class AppUtils {

	/**
	 * 外部存储是否可写
	 */
	public static boolean isExternalStorageAvailable(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 地址能否连通(返回200)
	 */
	public static boolean isUrlAvailable(String url) {
		try {
			// Sends a HEAD request with a ten-second connect timeout, so no body is downloaded.
			// Any exception gives false, including the one Android throws for network calls on the
			// main thread. A redirect or any status other than 200 also gives false.
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setRequestMethod("HEAD");
			int code = connection.getResponseCode();
			connection.disconnect();
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			return false;
		}
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// A failed lookup reads as version 0.
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
