package com.velsavex.zdxsjjzc.m4399;

import android.app.Activity;
import android.os.Bundle;

import com.velsavex.jni.JNIHelper;

import app.android.util.FetchCallback;
import app.android.util.Prefs;
import app.android.util.ReportClient;

/**
 * The launcher: lays the ad layers over the content and fetches the game data that
 * JNIHelper.showAd reads through D.getGameParam.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JNIHelper.init(this);
        ReportClient.fetchGame(this, 0, new FetchCallback() {
            @Override
            public void onSuccess(String data) {
                Prefs.getInstance(MainActivity.this).setGame(data);
            }

            @Override
            public void onError(int code) {
            }
        });
    }
}
