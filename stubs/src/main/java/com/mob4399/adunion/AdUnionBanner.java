/*
 * Stand-in for the 4399 ad union SDK's banner, which is not served: a blue placeholder ad.
 */
package com.mob4399.adunion;

import android.app.Activity;
import android.graphics.Color;

import com.mob4399.adunion.listener.OnAuBannerAdListener;

public class AdUnionBanner {

    public void loadBanner(Activity activity, String bannerId, OnAuBannerAdListener listener) {
        PlaceholderAd.load(activity,
                () -> listener.onBannerLoaded(PlaceholderAd.view(activity, Color.BLUE)),
                listener::onBannerFailed);
    }
}
