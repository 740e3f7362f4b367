/*
 * Stand-in for the 4399 ad union SDK's interstitial, which is not served: show() opens a dialog
 * holding a red placeholder ad.
 */
package com.mob4399.adunion;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;

import com.mob4399.adunion.listener.OnAuInterstitialAdListener;

public class AdUnionInterstitial {

    private final Activity activity;

    public AdUnionInterstitial(Activity activity, String adUnitId, OnAuInterstitialAdListener listener) {
        this.activity = activity;
        PlaceholderAd.load(activity, listener::onInterstitialLoaded, listener::onInterstitialLoadFailed);
    }

    public void show() {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(PlaceholderAd.view(activity, Color.RED));
        dialog.show();
    }
}
