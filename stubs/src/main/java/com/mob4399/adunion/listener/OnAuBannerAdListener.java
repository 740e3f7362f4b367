/*
 * Stand-in for the 4399 ad union SDK's banner listener, which is not served.
 */
package com.mob4399.adunion.listener;

import android.view.View;

public interface OnAuBannerAdListener {
    void onBannerLoaded(View adView);
    void onBannerFailed(String msg);
    void onBannerClicked();
    void onBannerClosed();
}
