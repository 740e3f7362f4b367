/*
 * Stand-in for the 4399 ad union SDK's native ad listener, which is not served.
 */
package com.mob4399.adunion.listener;

import android.view.View;

public interface AuNativeAdListener {
    void onNativeAdLoaded(View adView);
    void onNativeAdError(String msg);
    void onNativeAdExposure();
    void onNativeAdClicked();
    void onNativeAdClosed();
}
