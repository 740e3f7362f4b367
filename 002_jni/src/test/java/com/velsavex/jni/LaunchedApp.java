/*
 * Base class for the JNI tests. Each test gets a ReportServer on a free port with its own
 * temporary data folder, and Java's HTTP proxy properties point at that server. launch() then
 * starts MainActivity against it, so subclasses call launch before they use activity.
 */
package com.velsavex.jni;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.g.s.D;
import com.velsavex.zdxsjjzc.m4399.MainActivity;

import example.report.ReportServer;

import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the report server stand-in, points report.example at it, and launches the app on it. */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedApp {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    protected ReportServer server;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new ReportServer(0, dir.getRoot());
        // Every plain HTTP request goes through this proxy, so requests to the app's report host
        // reach the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launches with this game data on the server (none when null), and waits until it is stored. */
    protected void launch(String game) throws Exception {
        if (game != null) {
            Files.writeString(dir.getRoot().toPath().resolve("game.json"), game);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity's onCreate fetches the game data, which the server records as m=gd. Waiting
        // for that report shows the fetch has reached the server.
        assertEquals("gd", server.reports.poll(10, TimeUnit.SECONDS).get("m"));
        // The stored value is written by a callback on another thread. This polls up to 200 times
        // at 50 ms, about 10 s, and skips waiting entirely when no game file was written.
        for (int i = 0; game != null && i < 200 && D.getGameParam(activity).isEmpty(); i++) {
            Thread.sleep(50);
        }
        // Runs whatever start-up posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
