package app.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarketLauncherTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A bare PackageInfo is enough for the package manager to report the package as installed.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void openMarketPicksTheStoreAndKeepsTheInterval() {
        assertEquals(2, MarketLauncher.openMarket(app, 1, "com.game.a", "vivo", 0));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.game.a", intent.getDataString());
        assertNull(intent.getComponent());

        install("com.bbk.appstore");
        // The earlier calls opened the market only moments ago, so a 60000 interval gives 4, while
        // interval 0 lets the next call through to the store.
        assertEquals(4, MarketLauncher.openMarket(app, 1, "com.game.a", "vivo", 60000));
        assertEquals(0, MarketLauncher.openMarket(app, 1, "com.game.a", "vivo", 0));
        assertEquals("com.bbk.appstore", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // The channel's own store is missing: the first installed fallback takes it.
        install("com.tencent.android.qqdownloader");
        assertEquals(0, MarketLauncher.openMarket(app, 1, "com.game.a", "oppo", 0));
        assertEquals("com.tencent.android.qqdownloader", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        install("com.game.a");
        assertEquals(3, MarketLauncher.openMarket(app, 1, "com.game.a", "vivo", 0));
    }
}
