/*
 * Checks crash capture end to end against a local HTTP server that the SDK is pointed at through
 * the zx.server property. The server's handler records each request as its path and body in a
 * queue. The test starts the SDK, waits until a CrashCollector is the default uncaught-exception
 * handler, and feeds it two crashes: one from outside the SDK's package and one from inside. It
 * then runs a CrashReporter and idles the main looper until the upload reaches the queue, then
 * decodes it.
 */
package com.talmetec.sdk.common.runtime.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.talmetec.sdk.client.AdRequest;
import com.talmetec.sdk.client.SdkConfiguration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** SDK start switches crash capture on; an SDK crash is stored and uploaded at the next start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashCaptureTest {

    @Test
    public void sdkCrashIsStoredAndUploaded() throws Exception {
        // Holds four requests; add throws once four unpolled requests are queued.
        final BlockingQueue<String> posts = new ArrayBlockingQueue<>(4);
        // Port 0 lets the system pick a free port, which is read back from getAddress when the
        // server URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] buf = new byte[4096];
                // The loop ends when read returns -1 at end of stream.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            // Path and body are joined by one space, so the test later splits on the first space.
            posts.add(ex.getRequestURI().getPath() + " " + body.toString("UTF-8"));
            // A length of -1 sends headers with no response body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        try {
            // Set before init so that every request the SDK makes goes to the local server.
            System.setProperty("zx.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            Application app = RuntimeEnvironment.getApplication();
            AdRequest.init(app, new SdkConfiguration.Builder().build());
            CrashCollector collector = CrashCollector.getInstance(app);
            // The handler may be installed after init returns, so this polls up to 100 times 20
            // ms, about 2 s.
            for (int i = 0; i < 100 && !(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashCollector); i++) {
                Thread.sleep(20);
            }
            assertTrue("capture is on with no crash stored", Thread.getDefaultUncaughtExceptionHandler() instanceof CrashCollector);

            RuntimeException appCrash = new RuntimeException("app");
            // The only frame is outside the SDK's package, so the collector must drop this crash.
            appCrash.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.lanrera.X", "run", "X.java", 1)});
            collector.uncaughtException(Thread.currentThread(), appCrash);
            assertTrue("only SDK crashes are kept", collector.getCrashInfo().isEmpty());
            RuntimeException sdkCrash = new RuntimeException("boom");
            // This frame is in the SDK's package, so the collector keeps this crash.
            sdkCrash.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.talmetec.sdk.X", "run", "X.java", 1)});
            collector.uncaughtException(Thread.currentThread(), sdkCrash);
            assertFalse(collector.getCrashInfo().isEmpty());

            // Runs on the test thread; the loop below idles the main looper in case the upload is
            // posted there.
            new CrashReporter(collector).run();
            String post = null;
            // Up to 200 rounds of a looper idle plus a 20 ms poll, roughly 4 s in all.
            for (int i = 0; i < 200 && post == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                post = posts.poll(20, TimeUnit.MILLISECONDS);
            }
            assertTrue(post, post.startsWith("/api/sdk/crash "));
            JSONObject body = new JSONObject(post.substring(post.indexOf(' ') + 1));
            // crash_log is UTF-8 text encoded as Base64 with no line wraps.
            String log = new String(Base64.decode(body.getString("crash_log"), Base64.NO_WRAP), "UTF-8");
            assertTrue(log, log.contains("boom"));
            assertEquals(app.getPackageName(), body.getString("pkg_name"));
        } finally {
            // Cleared in finally so later tests in the same JVM do not send to a stopped server.
            System.clearProperty("zx.server");
            server.stop(0);
        }
    }
}
