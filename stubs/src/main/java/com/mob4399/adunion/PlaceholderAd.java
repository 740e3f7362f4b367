/*
 * Stand-in for the 4399 ad union SDK, which is not served: what its loaders share. A load answers
 * later on the main thread, never inside the call: loaded with a network, failed without one.
 * Each ad is a plain solid block with the word "Ad".
 */
package com.mob4399.adunion;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.function.Consumer;

final class PlaceholderAd {

    static void load(Context context, Runnable loaded, Consumer<String> failed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                loaded.run();
            } else {
                failed.accept("no network");
            }
        });
    }

    static TextView view(Context context, int color) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(48, 24, 48, 24);
        return view;
    }
}
