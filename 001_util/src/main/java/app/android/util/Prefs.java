/*
 * Keeps small settings in the private SharedPreferences file "vv": a version number, key, channel,
 * game string, named boolean flags and several last-used timestamps. getInstance stores the passed
 * context in a static field that every instance method reads, so it must be called before any of
 * them, and each call replaces that context. Writers use commit, which stores synchronously on the
 * calling thread. Timestamps are System.currentTimeMillis values and read back as 0 when never
 * set.
 */
package app.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
	
	/**
	 * Read by every instance method. getInstance sets it.
	 */
	public static Context appContext;
	public static Prefs instance;
	
	/**
	 * The instance is created on the first call. Every call, including later ones, replaces the
	 * stored context.
	 */
	public static Prefs getInstance(Context context){
		appContext = context;
		if(instance == null){
			instance = new Prefs();
		}
		return instance;
	}
	
	/**
	 * This method is static, so it reads through the given context rather than appContext. Any
	 * failure yields 0, the same value as an unset version.
	 */
	public static int getVersion(Context context){
		int result = 0;
		try {
			SharedPreferences sp = context.getSharedPreferences("vv", Context.MODE_PRIVATE);
			result = sp.getInt("v", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * id is not part of the key, so all ids share the single "marketLastTime" value.
	 */
	public long getMarketLastTime(int id){
		SharedPreferences sp = appContext.getSharedPreferences("vv", Context.MODE_PRIVATE);
		return sp.getLong("marketLastTime", 0);
	}
	public void updateMarketTime(){
		SharedPreferences sp = appContext.getSharedPreferences("vv", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("marketLastTime", System.currentTimeMillis());
		editor.commit();
	}
	public String getKey(){
		SharedPreferences sp = appContext.getSharedPreferences("vv", Context.MODE_PRIVATE);
		return sp.getString("key", "");
	}
	public void setKey(String val){
		SharedPreferences sp = appContext.getSharedPreferences("vv", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("key", val);
		editor.commit();
	}
	
	/**
	 * The flag name is used directly as the key, so a name equal to a fixed key such as "v" or
	 * "channel" would overwrite that setting with a boolean.
	 */
	public void setFlag(String name){
		SharedPreferences sp = appContext.getSharedPreferences("vv", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(name, true);
		editor.commit();
	}
	
	public boolean getFlag(String name){
		SharedPreferences sp = appContext.getSharedPreferences("vv", Context.MODE_PRIVATE);
		return sp.getBoolean(name, false);
	}
	
	/**
	 * The key is per id: id 7 reads "TbLastTime7", and returns 0 if it was never updated.
	 */
	public long getTbLastTime(int id){
		SharedPreferences sp = appContext.getSharedPreferences("vv", Context.MODE_PRIVATE);
		return sp.getLong("TbLastTime" + id, 0);
	}
	
	public void updateTbTime(int id){
		SharedPreferences sp = appContext.getSharedPreferences("vv", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("TbLastTime" + id, System.currentTimeMillis());
		editor.commit();
	}
	/**
	 * Unlike the other setters, this one catches and prints failures.
	 */
	public void setVersion(int val){
		try {
			SharedPreferences sp = appContext.getSharedPreferences("vv", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("v", val);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setChannel(String val){
		SharedPreferences sp = appContext.getSharedPreferences("vv", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("channel", val);
		editor.commit();
	}
	public String getChannel(){
		SharedPreferences sp = appContext.getSharedPreferences("vv", Context.MODE_PRIVATE);
		return sp.getString("channel", "");
	}
	public void setGame(String val){
		SharedPreferences sp = appContext.getSharedPreferences("vv", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("game", val);
		editor.commit();
	}
	public String getGame(){
		SharedPreferences sp = appContext.getSharedPreferences("vv", Context.MODE_PRIVATE);
		return sp.getString("game", "");
	}
	/**
	 * The key is per appId in the same way: appId "abc" uses "xcxLastTimeabc".
	 */
	public long getXcxLastTime(String appId){
		SharedPreferences sp = appContext.getSharedPreferences("vv", Context.MODE_PRIVATE);
		return sp.getLong("xcxLastTime" + appId, 0);
	}
	
	public void updateXcxTime(String appId){
		SharedPreferences sp = appContext.getSharedPreferences("vv", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("xcxLastTime" + appId, System.currentTimeMillis());
		editor.commit();
	}
}
