/*
 * Static helpers over Android system services: whether a package is installed, whether an active
 * network is connected, the app's own version name, and a JSON text with the device's model, brand
 * and OS release. Each method stands alone and turns failures into a plain answer instead of
 * throwing.
 */
package app.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import org.json.JSONObject;

public class AndroidUtil {
	
	/**
	 * Any failure of the lookup counts as not installed, not only a missing package.
	 */
	public static boolean isAppInstalled(Context context, String pkg){
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean isNetworkConnected(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which reads as offline.
		return info != null && info.isConnected();
	}
	
	public static String getVersionStr(Context context){
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	public static String getDeviceInfo(Context context){
		JSONObject obj = new JSONObject();
		try {
			obj.put("model", Build.MODEL);
			obj.put("brand", Build.BRAND);
			obj.put("release", Build.VERSION.RELEASE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
