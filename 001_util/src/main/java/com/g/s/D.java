package com.g.s;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.android.util.Prefs;
import app.android.util.ReportClient;

public class D {
	
	// The game data that ReportClient.fetchGame brought and the app stored; empty when none.
	public static String getGameParam(Context context){
		return Prefs.getInstance(context).getGame();
	}
	
	// Reported with code 0 when WeChat took the request, 1 when not.
	public static void openXcx(Activity activity, String appId, String xcxOriginalId, String path){
		IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = xcxOriginalId;
		req.path = path;
		req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
		boolean sent = api.sendReq(req);
		if(sent){
			Prefs.getInstance(activity).updateXcxTime(appId);
		}
		ReportClient.reportAppId(activity, appId, sent ? 0 : 1);
	}
}
