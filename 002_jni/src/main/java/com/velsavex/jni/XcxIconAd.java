/*
 * Shows a rotating icon ad over an Activity: a hidden inflated layout sits in its own overlay, and
 * showIconAd makes it visible and starts a Handler timer. Each tick calls refreshAd, which writes
 * the next entry of the ad list into the icon, title and button views and stores the entry's
 * app_id and xcx_original_id as view tags. Clicks on the icon or the button read those tags back
 * and pass them to D.openXcx. hideNativeAd hides the layout and stops the timer, and setLocation
 * moves it by dp margins.
 */
package com.velsavex.jni;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.example.mylibrary.R;
import com.g.s.D;

import org.json.JSONArray;
import org.json.JSONObject;

public class XcxIconAd {

    private Activity mActivity;
    private AQuery mAQuery;
    private Handler timerHandler;
    /**
     * Seconds between rotations; replaced by refresh_time whenever the JSON given to showIconAd
     * has it.
     */
    private int refreshTime = 5;
    private JSONArray adList = new JSONArray();

    /**
     * The timer's only message id, so removeMessages(msgId) cancels every pending tick.
     */
    private int msgId = 100;
    private RelativeLayout nativeIconAdView;
    /**
     * Position of the next entry to show; refreshAd wraps it to 0 once it reaches the list length.
     */
    private int index = 0;


    public XcxIconAd(Activity activity) {
        mActivity = activity;
        mAQuery = new AQuery(mActivity);

        initNativeIconView();
    }

    private void initNativeIconView(){

        RelativeLayout contentView = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams contentViewLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The overlay only wraps its content, so the icon layout takes just the space it needs.
        mActivity.addContentView(contentView, contentViewLp);

        nativeIconAdView = (RelativeLayout)LayoutInflater.from(mActivity).inflate(
                R.layout.native_icon_layout, null);

        // Stays invisible until showIconAd is called.
        nativeIconAdView.setVisibility(View.INVISIBLE);

        contentView.addView(nativeIconAdView);

        // Icon and button share one listener, so both open the same entry.
        mAQuery.id(R.id.native_icon).clicked(wxClickListener);
        mAQuery.id(R.id.native_but).clicked(wxClickListener);
    }

    public void showIconAd(String params){

        // Keys are read in order: if ad_list is missing, refresh_time is still updated while the
        // old list stays; if refresh_time fails, both keep their old values.
        try {
            JSONObject json = new JSONObject(params);
            refreshTime = json.getInt("refresh_time");
            adList = json.getJSONArray("ad_list");
        } catch (Exception e) {
        }

        if (nativeIconAdView != null) {
            nativeIconAdView.setVisibility(View.VISIBLE);
        }

        // Created once and reused by later calls.
        if(timerHandler == null){
            timerHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Drops any queued duplicate so that only one tick chain runs.
                    removeMessages(msg.what);
                    if(mActivity == null || mActivity.isFinishing()){
                        return;
                    }

                    refreshAd();

                    // Example: a refresh_time of 5 schedules the next tick 5000 ms later.
                    sendEmptyMessageDelayed(msgId, refreshTime * 1000);
                }
            };
        }
        // Cancelling before sending restarts the cycle, so repeated calls show an entry right away
        // without stacking timers.
        timerHandler.removeMessages(msgId);
        timerHandler.sendEmptyMessage(msgId);
    }

    private void refreshAd(){

        int size = adList.length();

        // With 3 entries the index runs 0, 1, 2 and resets from 3 to 0. With an empty list,
        // getJSONObject(0) throws inside the try and only the counter moves.
        if(index >= size){
            index = 0;
        }

        try {
            JSONObject json = adList.getJSONObject(index);

            String icon = json.getString("icon");
            String name = json.getString("name");

            String app_id = json.getString("app_id");
            String xcx_id = json.getString("xcx_original_id");

            mAQuery.id(R.id.native_icon).image(icon);

            name = name == null ? "" : name;
            mAQuery.id(R.id.native_title).text(name);

            mAQuery.id(R.id.native_but).text("立即试玩");

            // The icon carries app_id and the title carries the xcx id; the click listener reads
            // them from these views.
            mAQuery.id(R.id.native_icon).tag(app_id);
            mAQuery.id(R.id.native_title).tag(xcx_id);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The index advances even when an entry fails, so the next tick moves past that entry.
        index++;
    }

    View.OnClickListener wxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // No entry has been applied yet, so there is nothing to open.
            if (mAQuery.id(R.id.native_icon).getTag() == null) {
                return;
            }
            String app_id = mAQuery.id(R.id.native_icon).getTag().toString();
            String xcx_id = mAQuery.id(R.id.native_title).getTag().toString();

            D.openXcx(mActivity, app_id, xcx_id, "");
        }
    };

    View.OnClickListener adCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(nativeIconAdView != null){
                nativeIconAdView.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Stopping the timer as well keeps the hidden layout from being refilled; showIconAd starts it
     * again.
     */
    public void hideNativeAd(){
        if (nativeIconAdView != null) {
            nativeIconAdView.setVisibility(View.INVISIBLE);
        }

        if(timerHandler != null){
            timerHandler.removeMessages(msgId);
        }
    }

    public void setLocation(int pos_x, int pos_y){
        logOut("setBannerLocation widthInPx=" + JNIHelper.getWidthInPx(mActivity)
                + "#heightInPx=" + JNIHelper.getHeightInPx(mActivity)
                + "#widthInDp=" + (float)JNIHelper.getWidthInDp(mActivity)
                + "#heightInDp=" + (float)JNIHelper.getHeightInDp(mActivity));

        RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Example: at density 2.0, pos_x 10 gives 10 * 2.0 + 0.5 = 20.5, truncated to a 20 px left
        // margin.
        iconLp.leftMargin = dip2px(mActivity, pos_x);
        iconLp.topMargin = dip2px(mActivity, pos_y);

        // Replaces the layout parameters, so the margins are measured from the top-left of the
        // overlay container.
        nativeIconAdView.setLayoutParams(iconLp);
    }

    private static void logOut(String str) {
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
