/*
 * Bridges game-side calls to an ad SDK, an analytics agent and a few UI helpers, all through
 * static state that init must set up first. init stores the Activity and lays an overlay over its
 * content: a full-screen root holding a bottom-aligned banner container and a centered native
 * container. showAd turns a place name into a banner, a native ad or nothing, using flags parsed
 * from the game parameter string. A native ad that fails to load falls back to an interstitial,
 * and an interstitial that fails falls back to one more native attempt, with isNativeRetry
 * carrying that state between them. The remaining static methods convert between px, dp and sp
 * using a given Context's display metrics.
 */
package com.velsavex.jni;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.g.s.D;
import com.mob4399.adunion.AdUnionBanner;
import com.mob4399.adunion.AdUnionInterstitial;
import com.mob4399.adunion.AdUnionNative;
import com.mob4399.adunion.listener.AuNativeAdListener;
import com.mob4399.adunion.listener.OnAuBannerAdListener;
import com.mob4399.adunion.listener.OnAuInterstitialAdListener;
import com.mob4399.adunion.model.NativeAdSize;
import com.umeng.analytics.MobclickAgent;
import com.velsavex.zdxsjjzc.m4399.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JNIHelper {

    /**
     * Set by init; the methods that show UI or ads dereference it, so init must run before any of
     * them.
     */
    private static Activity mActivity;
    private static RelativeLayout rootContainer = null;
    private static RelativeLayout bannerContainer = null;
    private static RelativeLayout nativeContainer = null; //原生广告容器
    /**
     * Held in a field so that the load listener can call show on it once loading ends.
     */
    private static AdUnionInterstitial adUnionInterstitial;
    private static String bannerId = "4047";
    private static String interstitialId = "4048";
    private static String TAG = JNIHelper.class.getCanonicalName();
    private static int index = 0;

    private static boolean isBannerClose = false;
    private static boolean isLog = true;
    private static String TAG1 = JNIHelper.class.getCanonicalName();
    private static AdUnionNative nativeAd;
    /**
     * Set only by a failed interstitial load just before it calls onNativeAdShow, and cleared at
     * the start of that call, so it marks exactly the next native request as the retry.
     */
    private static boolean isNativeRetry = false;

    public static void init(Activity activity) {
        logOut("init");

        index = 0;

        // Each call replaces the stored Activity and builds new containers, adding another overlay
        // to that Activity's content.
        mActivity = activity;
        rootContainer = new RelativeLayout(mActivity);
        bannerContainer = new RelativeLayout(mActivity);
        nativeContainer = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // addContentView stacks the root over the existing content, so the ad containers draw
        // above the game view.
        mActivity.addContentView(rootContainer, lp);
        RelativeLayout.LayoutParams bannerLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the banner to the bottom edge of the root; its size follows the loaded ad view.
        bannerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerContainer.setLayoutParams(bannerLp);

        RelativeLayout.LayoutParams nativeLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The container fills the root, and its center gravity places the single native ad view in
        // the middle.
        nativeLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        nativeContainer.setLayoutParams(nativeLp);
        nativeContainer.setGravity(Gravity.CENTER);
        nativeContainer.setHorizontalGravity(Gravity.CENTER);

        // The native container is added after the banner one, so it draws over the banner where
        // they overlap.
        rootContainer.addView(bannerContainer);
        rootContainer.addView(nativeContainer);
    }

    public static void userShowDialog() {
        // A new dialog is built and shown on every call.
        Dialog dialog=new Dialog(mActivity, R.style.AppDialog);
        dialog.setContentView(R.layout.lib_permission_app_dialog);
        dialog.show();
    }

    public static void createBanner() {
    }

    private static void shownativeInterstitialAd(int nativetype){
    }

    private static void openApplicationMarket(String appName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // If no installed app handles the market scheme, startActivity throws and the catch
            // shows a failure toast instead.
            intent.setData(Uri.parse("market://details?id=" + appName));
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity.getApplicationContext(), "打开应用商店失败",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void showAd(String adPlace) {

        // Each flag defaults to 1, which leaves its place without a native ad; only a value of 0
        // turns the ad on.
        int main_cp = 1;
        int ss_cp = 1;
        int map_cp = 1;

        // A null or empty string keeps the defaults. getInt throws on a missing or non-numeric
        // key, and the keys are read in order, so a failure on map_cp leaves main_cp parsed while
        // map_cp and ss_cp stay 1.
        String gameParam = D.getGameParam(mActivity);
        if (gameParam != null && !gameParam.equals("")) {
            JSONObject json;
            try {
                json = new JSONObject(gameParam);
                main_cp = json.getInt("main_cp");
                map_cp = json.getInt("map_cp");
                ss_cp = json.getInt("ss_cp");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int placeIndex;
        // Switching on a String throws NullPointerException for a null adPlace; an unknown name
        // maps to -1 and shows nothing.
        switch (adPlace) {
            case "Main":
                placeIndex = 1;
                break;
            case "Home"://补充banner总是放在底部
                placeIndex = 0;
                break;
            case "SafeScene":
                placeIndex = 2;
                break;
            case "SelectCharacter":
                placeIndex = 3;
                break;
            case "SelectMap":
                placeIndex = 4;
                break;
            case "GameBack":
                placeIndex = 5;
                break;
            case "Game":
                placeIndex = 6;
                break;
            case "Over":
                placeIndex = 7;
                break;
            case "Pause":
                placeIndex = 8;
                break;
            default:
                placeIndex = -1;
                break;
        }

        // Example: with {"main_cp":0,"map_cp":1,"ss_cp":1}, "Main" maps to 1 and shows a native
        // ad, "SelectMap" maps to 4 and shows nothing, "Over" and "Pause" show one whatever the
        // flags are, and "GameBack" never shows anything.
        switch (placeIndex) {
            case 0:
                // Both "Home" and "Game" load a fresh banner into the bottom container.
                showBanner(bannerId);
                break;
            case 1:
                if (main_cp==0)
                    onNativeAdShow();
                break;
            case 2:
                if (ss_cp==0)
                    onNativeAdShow();
                break;
            case 3:
                if (map_cp==0)
                    onNativeAdShow();
                break;
            case 4:
                if (map_cp==0)
                    onNativeAdShow();
                break;
            case 5:
                break;
            case 6:
                showBanner(bannerId);
                break;
            case 7:
                onNativeAdShow();
                break;
            case 8:
                onNativeAdShow();
                break;
        }

    }

    // property: JSON with level, star, model
    public static void event(String eventType, String property) {

        try {
            Map<String, String> map = new HashMap<String, String>();
            // All three keys must be present; a missing one throws JSONException, which is caught,
            // so no event is sent and nothing is logged.
            JSONObject json = new JSONObject(property);

            String level = json.getString("level");
            String star = json.getString("star");
            String model = json.getString("model");

            map.put("level", level);
            map.put("star", star);
            map.put("model", model);

            // The analytics agent receives the event name plus the three values as a string map.
            MobclickAgent.onEvent(mActivity, eventType, map);

            logOut("112event:" + eventType + "=" + property);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void gameExit() {
        logOut("gameExit");

    }

    public static void showToast(String msg) {
        Toast.makeText(mActivity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private static void showNativeBannerAd() {
    }


    /**
     * @Description 原生广告  Icon形式
     */
    private static void showNativeIconAd(String adPlace) {

    }

    /**
     * @Description 原生广告，加载失败时改为插页广告
     */
    public static void onNativeAdShow() {
        // A new loader is created per call, replacing the previous reference. On load error it
        // falls back to an interstitial, unless this load is already the retry after one.
        final boolean isRetry = isNativeRetry;
        // Clearing the field right after reading it makes the next independent call a first
        // attempt again, while this call keeps its own state in isRetry.
        isNativeRetry = false;
        nativeAd = new AdUnionNative(mActivity, "4385",
                new NativeAdSize(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT),
                new AuNativeAdListener() {
                    @Override
                    public void onNativeAdLoaded(View adView) {
                        if (adView != null) {
                            // Only one native ad view is kept, so the previous one is removed
                            // before the new one is added.
                            if (nativeContainer.getChildCount() > 0) {
                                nativeContainer.removeAllViews();
                            }
                            nativeContainer.addView(adView);// 展示一个广告位的view
                        }
                        Log.i(TAG, "原生广告加载成功");
                    }

                    @Override
                    public void onNativeAdError(String msg) {
                        Log.e(TAG, "原生广告加载失败," + msg);
                        // isRetry was captured when this load began, so a later call that clears
                        // the field does not change this decision.
                        if (!isRetry) {
                            showInterstitialAd(interstitialId);
                        }
                    }

                    @Override
                    public void onNativeAdExposure() {
                        Log.e(TAG, "原生广告展示成功");
                    }

                    @Override
                    public void onNativeAdClicked() {
                        Log.e(TAG, "原生广告被点击");
                    }

                    @Override
                    public void onNativeAdClosed() {
                        Log.e(TAG, "原生广告被关闭了");
                    }
                });
    }

    /**
     * 展示插页广告
     *
     * @param adUnitId
     */
    private static void showInterstitialAd(String adUnitId) {
        // Each call builds a new loader and overwrites the field; the listener reads the field
        // when loading ends instead of a captured reference.
        adUnionInterstitial = new AdUnionInterstitial(mActivity, adUnitId,
                new OnAuInterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded() {
                        if (null != adUnionInterstitial) {
                            adUnionInterstitial.show();
                        }
                        Log.e(TAG, "Intertitial loaded and show");
                    }

                    @Override
                    public void onInterstitialLoadFailed(String msg) {
                        // Falls back to the native ad once; if that fails too, the request ends.
                        isNativeRetry = true;
                        onNativeAdShow();
                    }

                    @Override
                    public void onInterstitialClicked() {
                        Log.e(TAG, "Intertitial clicked");
                    }

                    @Override
                    public void onInterstitialClosed() {
                        Log.e(TAG, "Intertitial closed");
                    }
                });
    }

    /**
     * Description 横幅广告
     */
    public static void showBanner(String bannerId) {
        // A new banner is loaded per call and replaces the banner shown before.
        AdUnionBanner banner = new AdUnionBanner();
        // The parameter shadows the static bannerId, so callers choose which id is loaded.
        banner.loadBanner(mActivity, bannerId, new OnAuBannerAdListener() {
            @Override
            public void onBannerLoaded(View adView) {
                // A View can have only one parent, so an ad view still attached elsewhere would
                // make addView throw IllegalStateException.
                if (adView.getParent() != null) {// 如果父布局不为空，先从父布局中移除
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                // Clearing first keeps at most one banner in the container.
                bannerContainer.removeAllViews();
                bannerContainer.addView(adView);// 展示一个广告位的view
            }

            @Override
            public void onBannerFailed(String msg) {
                Log.e(TAG, "banner load failed," + msg);
            }

            @Override
            public void onBannerClicked() {
                Log.i(TAG, "banner click");
            }

            @Override
            public void onBannerClosed() {
                Log.i(TAG, "banner closed");
            }
        });
    }

    private static void logOut(String str) {
        Log.i(TAG, str);
    }

    /**
     * @return 屏幕的高(px)
     */
    public static final float getHeightInPx(Context context) {
        // heightPixels is an int widened to float, so the result has no fractional part.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * @return 屏幕的宽(px)
     */
    public static final float getWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 使用px转换获取
     *
     * @return 屏幕的高
     */
    public static final int getHeightInDp(Context context) {
        final float height = context.getResources().getDisplayMetrics().heightPixels;
        // Example: 1920 px at density 3.0 gives 640 + 0.5, truncated to 640 dp.
        return px2dip(context, height);
    }

    /**
     * 使用px2dp转换获取
     *
     * @return 屏幕的宽
     */
    public static final int getWidthInDp(Context context) {
        final float width = context.getResources().getDisplayMetrics().widthPixels;
        return px2dip(context, width);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results half up: 10 dp at density 2.625
        // gives 26.25 + 0.5 = 26.75, truncated to 26. Negative results truncate toward zero, so
        // they do not round the same way.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Example: 1080 px at density 3.0 gives 360 + 0.5, truncated to 360.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) {
        // scaledDensity includes the user's font-size setting, so sp results differ from dp
        // results whenever that scale is not 1.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }
}
