package com.velsavex.jni;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start under Robolectric, its host here (see README): launches the app on the report
 * server stand-in (which prints each report it records), calls JNIHelper as the game engine would,
 * and prints what shows on screen. Not part of the test suite.
 */
public class AppHost extends LaunchedApp {

    @Test
    public void run() throws Exception {
        launch("{\"main_cp\":0,\"map_cp\":1,\"ss_cp\":1}");
        JNIHelper.showAd("Home");
        JNIHelper.showAd("Main");
        JNIHelper.event("level_end", "{\"level\":1,\"star\":3,\"model\":\"normal\"}");
        JNIHelper.showToast("Level 1 cleared");
        JNIHelper.userShowDialog();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== screen");
        print(activity.getWindow().getDecorView(), "");
        System.out.println("== dialog");
        print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "");
        System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
