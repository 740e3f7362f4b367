/*
 * Runs ReportClient against a local ReportServer that serves a per-test temporary folder, reached
 * through Java's http.proxyHost and http.proxyPort, and reads each report back from the server's
 * queue. Results that arrive through callbacks, fetch answers and download codes, are put into the
 * answers queue as text, so the test thread can wait on them with timeouts. The tests cover report
 * fields and the network check, fetchGame's body or error code, downloads that resume or are
 * skipped, failed downloads, and D.openXcx's report.
 */
package app.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.g.s.D;

import example.report.ReportServer;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reports, game data, downloads and the mini program against the report server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReportClientTest {

    /**
     * Fresh per test: the server's data folder, which also holds the download target folders.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Callbacks may fire on other threads, and this blocking queue hands their results to the test
     * thread.
     */
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    private ReportServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes any free port. The proxy properties then send plain HTTP for any host to
        // this server.
        server = new ReportServer(0, dir.getRoot());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Map<String, String> nextReport() throws InterruptedException {
        // Returns null after ten seconds without a report, so a caller's get then fails with a
        // NullPointerException.
        return server.reports.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void reportCarriesItsFieldsAndNeedsNetwork() throws Exception {
        // Sets the version name that the report carries as av.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "2.5";
        Prefs.getInstance(context).setChannel("4399");
        Prefs.getInstance(context).setKey("k1");
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // While offline, reportClick is expected to send nothing. The empty queue at the end
        // checks this.
        shadowOf(cm).setActiveNetworkInfo(null);
        ReportClient.reportClick(context, 7);
        shadowOf(cm).setActiveNetworkInfo(online);
        ReportClient.reportRecordMessage(context, 9, 3, "fail");

        // The first report to arrive is the rmd one, so the offline click was never sent.
        Map<String, String> report = nextReport();
        assertEquals("rmd", report.get("m"));
        assertEquals("9", report.get("id"));
        assertEquals("3", report.get("code"));
        assertEquals("fail", report.get("mtype"));
        assertEquals("2.5", report.get("av"));
        assertEquals("4399", report.get("ch"));
        assertEquals("k1", report.get("k"));
        assertEquals(context.getPackageName(), report.get("pkg"));
        // json is a JSON text. Only its model field is checked here, against Build.MODEL.
        assertEquals(Build.MODEL, new JSONObject(report.get("json")).getString("model"));
        // No further report within 300 ms confirms that the offline click was dropped, not just
        // delayed.
        assertNull(server.reports.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void fetchGameGivesTheBodyOrTheErrorCode() throws Exception {
        FetchCallback callback = new FetchCallback() {
            public void onSuccess(String data) {
                answers.add(data);
            }

            public void onError(int code) {
                answers.add("error " + code);
            }
        };
        ReportClient.fetchGame(context, 1, callback);
        // Without game.json the server answers 404, and fetchGame passes that code to onError.
        assertEquals("error 404", answers.poll(10, TimeUnit.SECONDS));

        Files.writeString(dir.getRoot().toPath().resolve("game.json"), "{\"main_cp\":0}");
        ReportClient.fetchGame(context, 1, callback);
        assertEquals("{\"main_cp\":0}", answers.poll(10, TimeUnit.SECONDS));
        // Each fetch is also recorded as a report with m=gd. The server answers that report with
        // game.json.
        assertEquals("gd", nextReport().get("m"));
    }

    @Test
    public void downloadLandsResumesAndIsNotRepeated() throws Exception {
        // Content whose md5 starts with 0, which the name must still match.
        byte[] data;
        String md5;
        // Each candidate is "content i" repeated 5000 times, 45000 bytes for a single-digit i,
        // which is large enough to split in half.
        for (int i = 0; ; i++) {
            data = ("content " + i).repeat(5000).getBytes();
            md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
            if (md5.startsWith("0")) {
                break;
            }
        }
        String target = dir.newFolder("dl").getPath() + "/";
        // The md5 in each name is what the download is checked against. The failed-download test
        // shows that a mismatch answers 1.
        String fresh = "fresh-" + md5 + ".apk";
        String part = "part-" + md5 + ".apk";
        Files.write(dir.getRoot().toPath().resolve(fresh), data);
        Files.write(dir.getRoot().toPath().resolve(part), data);
        // The first half of part already sits in the target, so that download has to resume and
        // append the rest.
        Files.write(new File(target + part).toPath(), Arrays.copyOf(data, data.length / 2));

        download("http://127.0.0.1:" + server.port() + "/" + fresh, fresh, target);
        assertEquals(fresh + " 0", answers.poll(10, TimeUnit.SECONDS));
        download("http://127.0.0.1:" + server.port() + "/" + part, part, target);
        assertEquals(part + " 0", answers.poll(10, TimeUnit.SECONDS));
        // The resumed file must have the same digest as the full content.
        assertEquals(md5, ReportClient.fileMd5(new File(target + part)));
        // A whole file answers at once, without asking the (here unreachable) server.
        download("http://127.0.0.1:1/" + fresh, fresh, target);
        assertEquals(fresh + " 0", answers.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void failedDownloadAnswersOneAndCanBeRetried() throws Exception {
        // The content does not match the digest in the name, so the check fails.
        String name = "bad-00000000000000000000000000000000.apk";
        Files.writeString(dir.getRoot().toPath().resolve(name), "not that md5");
        String target = dir.newFolder("dl").getPath() + "/";

        download("http://127.0.0.1:" + server.port() + "/" + name, name, target);
        assertEquals(name + " 1", answers.poll(10, TimeUnit.SECONDS));
        // A failed check leaves no file behind in the target.
        assertFalse(new File(target + name).exists());

        String missing = "missing-00000000000000000000000000000000.apk";
        // The file is missing, so the server answers 404 and the download answers 1.
        download("http://127.0.0.1:" + server.port() + "/" + missing, missing, target);
        assertEquals(missing + " 1", answers.poll(10, TimeUnit.SECONDS));
        // A retry after a failure is attempted again and answers 1 again, rather than being
        // treated as already done.
        download("http://127.0.0.1:" + server.port() + "/" + missing, missing, target);
        assertEquals(missing + " 1", answers.poll(10, TimeUnit.SECONDS));
    }

    private void download(String url, String name, String target) {
        // The callback gets the file name and a code: 0 for success and 1 for failure, as asserted
        // above.
        ReportClient.startDownload(url, name, target, (fileName, code) -> answers.add(fileName + " " + code));
    }

    @Test
    public void openXcxReportsThatWeChatDidNotTakeIt() throws Exception {
        // Under Robolectric, WeChat does not take the request. D therefore reports code 1 and
        // skips updateXcxTime, so the last-open time stays 0.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        D.openXcx(activity, "wx123", "gh_abc", "");

        Map<String, String> report = nextReport();
        assertEquals("rxd", report.get("m"));
        assertEquals("wx123", report.get("app_id"));
        assertEquals("1", report.get("code"));
        assertEquals(0, Prefs.getInstance(activity).getXcxLastTime("wx123"));
    }
}
