package app.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MarketLauncher {
	public static int openMarket(Context context, int id, String pkg, String channel, int interval){
		int result;
		if(AndroidUtil.isAppInstalled(context, pkg)){
			result = 3;
		}else if(System.currentTimeMillis() - Prefs.getInstance(context).getMarketLastTime(id) < interval){
			result = 4;
		}else{
			Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("market://details?id=" + pkg));
            // This is the default for the generic intent. Each branch below that finds its store
            // app sets the component explicitly and changes the result to 1.
            result = 2;
            // A channel match also needs that channel's store app installed. Otherwise the chain
            // goes on to the fallbacks below.
            if(channel.equals("vivo") && AndroidUtil.isAppInstalled(context, "com.bbk.appstore")){
            	intent.setClassName("com.bbk.appstore", "com.vivo.router.ui.jump.JumpActivity");
            	result = 1;
            }else if(channel.equals("oppo") && AndroidUtil.isAppInstalled(context, "com.oppo.market")){
            	intent.setClassName("com.oppo.market", "a.a.a.aoz");
            	result = 1;
            }else if(channel.equals("huawei") && AndroidUtil.isAppInstalled(context, "com.huawei.appmarket")){
            	intent.setClassName("com.huawei.appmarket", "com.huawei.appmarket.service.externalapi.view.ThirdApiActivity");
            	result = 1;
            }else if(channel.equals("xiaomi") && AndroidUtil.isAppInstalled(context, "com.xiaomi.market")){
            	intent.setClassName("com.xiaomi.market", "com.xiaomi.market.ui.AppDetailActivity");
            	result = 1;
            }else if(channel.equals("qq") && AndroidUtil.isAppInstalled(context, "com.tencent.android.qqdownloader")){
            	intent.setClassName("com.tencent.android.qqdownloader", "com.tencent.pangu.link.SplashActivity");
            	result = 1;
            }else if(channel.equals("baidu") && AndroidUtil.isAppInstalled(context, "com.baidu.appsearch")){
            	intent.setClassName("com.baidu.appsearch", "com.baidu.appsearch.UrlHandlerActivity");
            	result = 1;
            }else if(channel.equals("360") && AndroidUtil.isAppInstalled(context, "com.qihoo.appstore")){
            	intent.setClassName("com.qihoo.appstore", "com.qihoo.appstore.home.LauncherActivity");
            	result = 1;
            }else if(channel.equals("wandoujia") && AndroidUtil.isAppInstalled(context, "com.wandoujia.phoenix2")){
            	intent.setClassName("com.wandoujia.phoenix2", "com.pp.assistant.activity.PPMainActivity");
            	result = 1;
            }else if(AndroidUtil.isAppInstalled(context, "com.tencent.android.qqdownloader")){
            	intent.setClassName("com.tencent.android.qqdownloader", "com.tencent.pangu.link.SplashActivity");
            	result = 1;
            }else if(AndroidUtil.isAppInstalled(context, "com.baidu.appsearch")){
            	intent.setClassName("com.baidu.appsearch", "com.baidu.appsearch.UrlHandlerActivity");
            	result = 1;
            }else if(AndroidUtil.isAppInstalled(context, "com.qihoo.appstore")){
            	intent.setClassName("com.qihoo.appstore", "com.qihoo.appstore.home.LauncherActivity");
            	result = 1;
            }else if(AndroidUtil.isAppInstalled(context, "com.wandoujia.phoenix2")){
            	intent.setClassName("com.wandoujia.phoenix2", "com.pp.assistant.activity.PPMainActivity");
            	result = 1;
            }
            // On success, 1 becomes 0 and the shared launch time is stamped. An exception leaves
            // the result at 1 or 2 without stamping the time, so the interval does not block a
            // retry.
            try {
                context.startActivity(intent);
                if(result == 1){
                	result = 0;
                }
                Prefs.getInstance(context).updateMarketTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
		return result;
	}
}
