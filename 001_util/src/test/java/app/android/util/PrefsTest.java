/*
 * Writes each kind of Prefs value, drops the singleton and builds a new instance from the same
 * context. Each getter on the new instance must then return what the old one stored.
 */
package app.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    @Test
    public void valuesSurviveANewPrefs() {
        Context context = RuntimeEnvironment.getApplication();
        Prefs prefs = Prefs.getInstance(context);
        prefs.setKey("k1");
        prefs.setChannel("4399");
        prefs.setVersion(16);
        prefs.setFlag("shown");
        prefs.setGame("{\"main_cp\":0}");
        prefs.updateMarketTime();
        prefs.updateTbTime(2);
        prefs.updateXcxTime("wx1");

        // Clearing the static instance makes getInstance build a new object instead of returning
        // the cached one.
        Prefs.instance = null;
        Prefs again = Prefs.getInstance(context);
        assertEquals("k1", again.getKey());
        assertEquals("4399", again.getChannel());
        assertEquals(16, Prefs.getVersion(context));
        assertTrue(again.getFlag("shown"));
        assertEquals("{\"main_cp\":0}", again.getGame());
        assertTrue(again.getMarketLastTime(1) > 0);
        assertTrue(again.getTbLastTime(2) > 0);
        // A type whose time was never updated reads 0.
        assertEquals(0, again.getTbLastTime(3));
        assertTrue(again.getXcxLastTime("wx1") > 0);
    }
}
