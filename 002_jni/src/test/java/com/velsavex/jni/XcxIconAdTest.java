/*
 * Tests XcxIconAd inside a launched MainActivity, with icons served from the server's data folder
 * and Robolectric's looper clock driving the rotation. The first test follows a two-entry list
 * through showing, icon loading, rotation every refresh_time seconds, placement, the click report
 * and hiding. The second test checks that with an empty list, a tap opens nothing.
 */
package com.velsavex.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavex.zdxsjjzc.m4399.R;

import java.awt.image.BufferedImage;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class XcxIconAdTest extends LaunchedApp {

    @Test
    @Config(qualifiers = "xhdpi")
    public void iconAdRotatesPlacesHidesAndOpensTheMiniProgram() throws Exception {
        // An 8 by 8 PNG in the data folder is served at /a.png and used as both entries' icon URL.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", dir.newFile("a.png"));
        launch(null);
        XcxIconAd ad = new XcxIconAd(activity);
        View layout = (View) activity.findViewById(R.id.native_icon).getParent();
        ImageView icon = activity.findViewById(R.id.native_icon);
        TextView title = activity.findViewById(R.id.native_title);
        // The icon layout stays invisible until a list is shown.
        assertEquals(View.INVISIBLE, layout.getVisibility());

        String icons = "http://127.0.0.1:" + server.port() + "/a.png";
        ad.showIconAd("{\"refresh_time\":2,\"ad_list\":["
                + "{\"icon\":\"" + icons + "\",\"name\":\"A\",\"app_id\":\"wxA\",\"xcx_original_id\":\"gh_A\"},"
                + "{\"icon\":\"" + icons + "\",\"name\":\"B\",\"app_id\":\"wxB\",\"xcx_original_id\":\"gh_B\"}]}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals("A", title.getText().toString());
        // The icon loads off the main thread. The loop waits up to 200 times 50 ms and idles the
        // looper each time so the posted result is applied.
        for (int i = 0; i < 200 && icon.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(icon.getDrawable());

        // With refresh_time 2, the title moves to the next entry after 2 s and wraps back to the
        // first entry after 4 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("B", title.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("A", title.getText().toString());

        // Under xhdpi the density is 2, so the location 10, 20 becomes a left margin of 20 px and
        // a top margin of 40 px.
        ad.setLocation(10, 20);
        assertEquals(20, ((RelativeLayout.LayoutParams) layout.getLayoutParams()).leftMargin);
        assertEquals(40, ((RelativeLayout.LayoutParams) layout.getLayoutParams()).topMargin);

        // WeChat does not take the request here, so the click reports code 1 for the entry on
        // screen, wxA.
        activity.findViewById(R.id.native_but).performClick();
        Map<String, String> report = server.reports.poll(10, TimeUnit.SECONDS);
        assertEquals("rxd", report.get("m"));
        assertEquals("wxA", report.get("app_id"));
        assertEquals("1", report.get("code"));

        ad.hideNativeAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // After hiding, the layout is still invisible once 4 more seconds of clock have run.
        assertEquals(View.INVISIBLE, layout.getVisibility());
        assertEquals("A", title.getText().toString());
    }

    @Test
    public void tapBeforeAnyEntryOpensNothing() throws Exception {
        launch(null);
        XcxIconAd ad = new XcxIconAd(activity);
        ad.showIconAd("{\"refresh_time\":2,\"ad_list\":[]}");
        shadowOf(Looper.getMainLooper()).idle();
        // With no entry shown, a tap sends no report within 300 ms.
        activity.findViewById(R.id.native_icon).performClick();
        assertNull(server.reports.poll(300, TimeUnit.MILLISECONDS));
    }
}
