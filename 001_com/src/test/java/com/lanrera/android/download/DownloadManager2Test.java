/*
 * Tests the multi-part downloader against the stub backend. The download helper builds a
 * DownloadManager2 with a thread count and an optional HttpFetcher, attaches a recording listener
 * and enqueues the URL. It then polls while idling the main looper, until the listener records a
 * path or "failed". Test fetchers wrap OkHttpFetcher to fail one ranged request, to hide
 * Content-Length from a HEAD reply, or to read slowly. The last test drives DownloadTask2
 * directly, pausing and restarting it mid-read, and compares the file byte for byte with a fresh
 * GET.
 */
package com.lanrera.android.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManager2Test {

    @Test
    public void fileArrivesWithProgress() throws Exception {
        String url = Backend.shared().url + "ad/cover.png";
        final List<Integer> progress = new ArrayList<>();
        // One thread, with the default fetcher.
        String done = download(url, 1, null, progress);
        File file = new File(done);
        assertTrue(done, file.length() > 0);
        // the task reports 100 as completion (onError(path)), progress before it stays below 100
        for (int p : progress) assertTrue(String.valueOf(p), p >= 0 && p < 100);
    }

    /** Records the path in done[0], or "failed" when the task reports failure, and each progress. */
    private static DownloadListener2 listener(final String[] done, final List<Integer> progress) {
        return new DownloadListener2() {
            public void onStart() { }
            public void onProgress(int p) { progress.add(p); }
            public void onError(String path) { done[0] = path; }
            public void onComplete() { }
            // Failure reaches the listener as onPause, so the helper stops polling with "failed"
            // instead of waiting out its full time.
            public void onPause() { done[0] = "failed"; }
            public void onCancel() { }
        };
    }

    /** Downloads url in threads parts through fetcher (null: the default); returns the path, or "failed". */
    private static String download(String url, int threads, HttpFetcher fetcher, List<Integer> progress) throws Exception {
        final String[] done = new String[1];
        // A new manager is built on each call, so every test has its own thread limit and fetcher,
        // and a null fetcher leaves the default in place.
        DownloadManager2 manager = new DownloadManager2.Builder(RuntimeEnvironment.getApplication())
                .setMaxThreads(threads).setFetcher(fetcher).build();
        // The listener is registered before enqueue, so callbacks from the very start of the task
        // have a listener to reach.
        manager.addListener(url, listener(done, progress));
        manager.enqueue(url);
        // The wait is bounded at about 10 s, in 200 rounds of 50 ms. Idling the main looper runs
        // the work posted to it, and the loop ends early once done[0] is set. On timeout the
        // helper returns null.
        for (int i = 0; i < 200 && done[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return done[0];
    }

    @Test
    public void partFailingAfterTheOtherFinishedFailsTheTask() throws Exception {
        final OkHttpFetcher okHttp = new OkHttpFetcher();
        // the second part's request fails once the first part has long finished
        String done = download(Backend.shared().url + "ad/parts.png", 2, new HttpFetcher() {
            public HttpResponse open(String url, String method, Map<String, String> headers) throws IOException {
                // Requests whose Range header starts at byte 0, and requests with no headers, pass
                // through. Any other ranged request, such as the second part's, sleeps 500 ms and
                // then throws.
                if (headers != null && !headers.get("Range").startsWith("bytes=0-")) {
                    try { Thread.sleep(500); } catch (InterruptedException e) { }
                    throw new IOException("connection reset");
                }
                return okHttp.open(url, method, headers);
            }
        }, new ArrayList<Integer>());
        // The task as a whole must fail, even though the first part finished before the second
        // failed.
        assertEquals("failed", done);
    }

    @Test
    public void headWithoutLengthFallsBackToTheRangeProbe() throws Exception {
        final OkHttpFetcher okHttp = new OkHttpFetcher();
        // a server that answers HEAD with a chunked reply carries no Content-Length
        String done = download(Backend.shared().url + "ad/chunked.png", 2, new HttpFetcher() {
            public HttpResponse open(String url, String method, Map<String, String> headers) throws IOException {
                final HttpResponse response = okHttp.open(url, method, headers);
                // Only the HEAD reply is altered; the ranged GETs pass through unchanged.
                if (!"HEAD".equals(method)) return response;
                return new HttpResponse() {
                    public int getStatusCode() { return response.getStatusCode(); }
                    // Status, body and every other header are passed through, so Content-Length is
                    // the only thing missing from the HEAD answer.
                    public String getHeader(String name) { return "Content-Length".equals(name) ? null : response.getHeader(name); }
                    public InputStream getStream() { return response.getStream(); }
                    public void close() { response.close(); }
                };
            }
        }, new ArrayList<Integer>());
        // done is the assert message, so a failure shows whether the result was null or "failed".
        assertTrue(String.valueOf(done), done != null && new File(done).length() > 0);
    }

    @Test
    public void pauseThenQuickStartDownloadsEachByteOnce() throws Exception {
        String url = Backend.shared().url + "ad/resume.png";
        final OkHttpFetcher okHttp = new OkHttpFetcher();
        // a slow connection: 50 bytes at a time
        HttpFetcher slow = new HttpFetcher() {
            public HttpResponse open(String u, String method, Map<String, String> headers) throws IOException {
                final HttpResponse response = okHttp.open(u, method, headers);
                return new HttpResponse() {
                    public int getStatusCode() { return response.getStatusCode(); }
                    public String getHeader(String name) { return response.getHeader(name); }
                    public InputStream getStream() {
                        return new FilterInputStream(response.getStream()) {
                            // Each read sleeps 20 ms and returns at most 50 bytes, so a part stays
                            // mid-read long enough for the pause to land inside it.
                            public int read(byte[] b, int off, int n) throws IOException {
                                try { Thread.sleep(20); } catch (InterruptedException e) { }
                                return super.read(b, off, Math.min(n, 50));
                            }
                        };
                    }
                    public void close() { response.close(); }
                };
            }
        };
        // The task fills in parts and size on this same record, and the loops and the
        // expected-bytes buffer below read them from it.
        DownloadRecord record = new DownloadRecord();
        record.setUrl(url);
        record.setThreads(1);
        record.setPath(new File(RuntimeEnvironment.getApplication().getFilesDir(), "resume.png").getPath());
        DownloadTask2 task = new DownloadTask2(record, slow, Executors.newCachedThreadPool(),
                new SqliteRecordStore(RuntimeEnvironment.getApplication()), null);
        final String[] done = new String[1];
        task.addListener(listener(done, new ArrayList<Integer>()));
        task.start();
        // Polls every 5 ms, up to 200 times, until parts exist and the first part has read some
        // bytes, so that the pause lands mid-read.
        for (int i = 0; i < 200 && (record.getParts() == null || record.getParts().get(0).getProgress() == 0); i++) Thread.sleep(5);
        // paused and started again as handlePause and handleResume do, while the part is mid-read
        task.pause();
        task.start();
        for (int i = 0; i < 200 && done[0] == null; i++) Thread.sleep(50);
        // A fresh GET with no headers gives the reference bytes, and readFully fills exactly
        // getSize bytes of them.
        HttpFetcher.HttpResponse whole = okHttp.open(url, "GET", null);
        byte[] expected = new byte[(int) record.getSize()];
        new DataInputStream(whole.getStream()).readFully(expected);
        whole.close();
        assertEquals(record.getPath(), done[0]);
        // A range that was written twice or skipped after the restart would make the file differ
        // from the reference in length or content.
        assertArrayEquals(expected, Files.readAllBytes(new File(done[0]).toPath()));
    }
}
