/*
 * Exercises JNIHelper on a launched MainActivity. The checks cover the two ad layers under the
 * content root, which places show ads under a given set of game data, and the interstitial
 * fallback when a native ad fails. They also cover analytics events, the dialog, toasts and unit
 * conversions. Ad loads answer through posts to the main looper, so the tests idle or step that
 * looper before they inspect the screen.
 */
package com.velsavex.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.g.s.D;
import com.velsavex.zdxsjjzc.m4399.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class JNIHelperTest extends LaunchedApp {

    /**
     * The content's first child is the root that holds both layers. Index 0 is the banner layer
     * aligned to the bottom, and index 1 stays empty when the native ad for Over fails.
     */
    private ViewGroup layer(int index) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    /**
     * Both layers are emptied first, so the count covers only this place's ads. Idling runs the
     * posted loads.
     */
    private int adsShownFor(String place) {
        layer(0).removeAllViews();
        layer(1).removeAllViews();
        JNIHelper.showAd(place);
        shadowOf(Looper.getMainLooper()).idle();
        return layer(0).getChildCount() + layer(1).getChildCount();
    }

    @Test
    public void startLaysTheAdLayersAndStoresTheGameData() throws Exception {
        launch("{\"main_cp\":0}");
        assertEquals("{\"main_cp\":0}", D.getGameParam(activity));
        ViewGroup root = (ViewGroup) layer(0).getParent();
        // The root fills the full height, and its two children are the two layers.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, root.getLayoutParams().height);
        assertEquals(2, root.getChildCount());
    }

    @Test
    public void homeAddsABannerAtTheBottom() throws Exception {
        launch(null);
        JNIHelper.showAd("Home");
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup banners = layer(0);
        assertEquals("Ad", ((TextView) banners.getChildAt(0)).getText().toString());
        assertEquals(RelativeLayout.TRUE,
                ((RelativeLayout.LayoutParams) banners.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
    }

    @Test
    public void placesFollowTheirGameParameter() throws Exception {
        // These are the expected counts per place for main_cp 1, map_cp 0 and ss_cp 1. Place names
        // are case-sensitive, so main shows nothing.
        launch("{\"main_cp\":1,\"map_cp\":0,\"ss_cp\":1}");
        assertEquals(0, adsShownFor("Main"));
        assertEquals(1, adsShownFor("SelectCharacter"));
        assertEquals(1, adsShownFor("SelectMap"));
        assertEquals(0, adsShownFor("SafeScene"));
        assertEquals(1, adsShownFor("Pause"));
        assertEquals(0, adsShownFor("GameBack"));
        assertEquals(0, adsShownFor("main"));
    }

    @Test
    public void failedNativeAdFallsBackToAnInterstitialOnce() throws Exception {
        launch(null);
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The connection is offline for the first posted task, so the native load fails. It is
        // back online for the next task, so the fallback interstitial loads and shows.
        shadowOf(cm).setActiveNetworkInfo(null);
        JNIHelper.showAd("Over");
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(cm).setActiveNetworkInfo(online);
        shadowOf(Looper.getMainLooper()).runOneTask();

        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());
        // The interstitial dialog shows, and the layer at index 1 stays empty.
        assertEquals(0, layer(1).getChildCount());

        // Offline: native, interstitial and the native retry fail, and then the request ends.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(null);
        JNIHelper.showAd("Over");
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // An idle looper after those three tasks shows that the fallback ran only once for the
        // request.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void eventSendsLevelStarAndModelOnlyForGoodJson() throws Exception {
        launch(null);
        // Only the JSON with level, star and model is logged. The one without model is dropped.
        JNIHelper.event("level_end", "{\"level\":3,\"star\":2,\"model\":\"hard\"}");
        JNIHelper.event("level_end", "{\"level\":3,\"star\":2}");
        // The MobclickAgent log line is the event id followed by the map's toString, hence the
        // key=value checks.
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("MobclickAgent");
        assertEquals(1, events.size());
        assertTrue(events.get(0).msg.startsWith("level_end "));
        assertTrue(events.get(0).msg.contains("level=3"));
        assertTrue(events.get(0).msg.contains("star=2"));
        assertTrue(events.get(0).msg.contains("model=hard"));
    }

    @Test
    public void dialogShowsItsLayoutWithoutATitle() throws Exception {
        launch(null);
        JNIHelper.userShowDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        // The first child of the dialog's content is the text view that shows the permission text.
        TextView text = (TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.permission_text), text.getText().toString());
    }

    @Test
    public void toastShowsTheMessage() throws Exception {
        launch(null);
        JNIHelper.showToast("saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-440dpi")
    public void sizesFollowTheDensity() throws Exception {
        launch(null);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Pixel sizes are compared as floats with delta 0, so they must equal the display metrics
        // exactly.
        assertEquals(metrics.widthPixels, JNIHelper.getWidthInPx(activity), 0);
        assertEquals(metrics.heightPixels, JNIHelper.getHeightInPx(activity), 0);
        // The 360 dp and 640 dp come straight from the qualifiers.
        assertEquals(360, JNIHelper.getWidthInDp(activity));
        assertEquals(640, JNIHelper.getHeightInDp(activity));
        // At density 440/160 = 2.75, 10 dp is 27.5 px and is expected as 28. Going back, 28 px is
        // 10.18 and is expected as 10. So the results are rounded, not truncated.
        assertEquals(28, JNIHelper.dip2px(activity, 10));
        assertEquals(10, JNIHelper.px2dip(activity, 28));
        assertEquals(10, JNIHelper.px2sp(activity, 28));
        assertEquals(28, JNIHelper.sp2px(activity, 10));
    }
}
