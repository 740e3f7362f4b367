/*
 * Stand-in for the 4399 ad union SDK's native ad, which is not served: a green placeholder ad of
 * the given size.
 */
package com.mob4399.adunion;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.mob4399.adunion.listener.AuNativeAdListener;
import com.mob4399.adunion.model.NativeAdSize;

public class AdUnionNative {

    public AdUnionNative(Activity activity, String adId, NativeAdSize size, AuNativeAdListener listener) {
        PlaceholderAd.load(activity, () -> {
            View view = PlaceholderAd.view(activity, Color.rgb(0, 128, 0));
            view.setLayoutParams(new ViewGroup.LayoutParams(size.width, size.height));
            listener.onNativeAdLoaded(view);
        }, listener::onNativeAdError);
    }
}
