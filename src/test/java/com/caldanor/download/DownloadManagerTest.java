/*
 * Runs the download engine end to end under Robolectric, against an HTTP server running in the
 * test process on 127.0.0.1. Each test calls add, which sets up the DownloadManager singleton with
 * a folder in the app's files directory and queues one task whose callbacks go into events and
 * updates. waitFor then polls, draining the main looper, until the awaited callback shows up. The
 * /files/ handler can serve slowly or ignore Range to exercise pause and resume, and /drop/ cuts
 * the body short to force retries. tearDown deletes every task so the next test starts from an
 * empty singleton.
 */
package com.caldanor.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** The engine against a small HTTP server on 127.0.0.1, under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * 204800 bytes; the fixed seed gives the same content on every run, so a byte-for-byte compare
     * catches any misplaced, lost or repeated range.
     */
    private static final byte[] DATA = new byte[200 * 1024];

    static {
        new Random(7).nextBytes(DATA);
    }

    private HttpServer server;
    /**
     * Written by the server's handler threads and read by the test thread, hence the synchronized
     * wrapper.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Set on the test thread and read by handler threads; volatile makes the change visible to
     * them.
     */
    private volatile boolean slow;
    private volatile boolean honorRange = true;
    /** Callback names and the finished sizes of the updates, both filled on the main thread. */
    private final List<String> events = new ArrayList<>();
    private final List<Long> updates = new ArrayList<>();
    private File folder;
    private DownloadManager manager;

    private final DownloadListener listener = new DownloadListener() {
        @Override public void onDownloadStart(DownloadTask task) { events.add("start"); }
        @Override public void onDownloadUpdated(DownloadTask task, long finished, long speed) {
            events.add("update");
            updates.add(finished);
        }
        @Override public void onDownloadPaused(DownloadTask task) { events.add("paused"); }
        @Override public void onDownloadResumed(DownloadTask task) { events.add("resumed"); }
        @Override public void onDownloadSuccessed(DownloadTask task) { events.add("success"); }
        @Override public void onDownloadCanceled(DownloadTask task) { events.add("canceled"); }
        @Override public void onDownloadFailed(DownloadTask task) { events.add("failed"); }
        @Override public void onDownloadRetry(DownloadTask task) { events.add("retry"); }
    };

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; add reads it back through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Handlers run on pool threads, so a slow response does not hold up the next request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/files/", this::serveFile);
        // Announces the whole file, sends 1000 bytes and closes the connection.
        server.createContext("/drop/", exchange -> {
            try {
                // Announces the full length but writes only 1000 bytes, so the client gets a short
                // body on every attempt.
                exchange.sendResponseHeaders(200, DATA.length);
                exchange.getResponseBody().write(DATA, 0, 1000);
                exchange.close();
            } catch (IOException expected) {
                // "insufficient bytes written": the connection is closed
            }
        });
        server.start();
    }

    /** Leaves the singleton empty for the tests that follow in this JVM. */
    @After
    public void tearDown() {
        for (DownloadTask task : DownloadManager.getInstance().getAllDownloadTask()) {
            DownloadManager.getInstance().deleteFile(task.getName());
        }
        // Zero delay stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void downloadsWholeFileWithCallbacksInOrder() throws Exception {
        // The query and fragment must be left out of the derived name.
        DownloadTask task = add("/files/clip.mp4?size=full#top");
        assertEquals("clip.mp4", task.getName());
        // add passes an empty save path, so the engine builds it from the configured folder and
        // the name.
        assertEquals(new File(folder, "clip.mp4").getPath(), task.getDownloadSavePath());
        assertSame(task, manager.getAllDownloadTask().get(0));
        assertEquals(Environment.getExternalStorageDirectory() + "/Download/tumbload", Env.ROOT_DIR2);

        waitFor(() -> events.contains("success"));
        assertEquals("start", events.get(0));
        assertEquals("update", events.get(1));
        assertEquals("success", events.get(events.size() - 1));
        assertEquals(Long.valueOf(DATA.length), updates.get(updates.size() - 1));
        assertEquals(16, task.getStatus());
        assertEquals(DATA.length, task.getDownloadFinishedSize());
        assertEquals(DATA.length, task.getDownloadTotalSize());
        assertArrayEquals(DATA, Files.readAllBytes(new File(task.getDownloadSavePath()).toPath()));
        // A fresh download starts at byte 0 and sends no Range header.
        assertTrue(ranges.isEmpty());
        assertEquals(16, SqlLiteDownloadProvider.getInstance(manager).findDownloadTaskById("clip.mp4").getStatus());
    }

    @Test
    public void pauseThenResumeContinuesWithRange() throws Exception {
        DownloadTask task = pauseAndResume();
        // Exactly one ranged request, starting at the byte count on disk when the pause took
        // effect.
        assertEquals(Collections.singletonList("bytes=" + pausedAt + "-"), ranges);
        // The first update after resume already counts past the kept part, so counting went on
        // from pausedAt rather than from zero.
        assertTrue(updates.get(updatesAtResume) > pausedAt);
        assertEquals(16, task.getStatus());
    }

    @Test
    public void resumeStartsOverWhenServerIgnoresRange() throws Exception {
        honorRange = false;
        pauseAndResume();
        assertEquals(Collections.singletonList("bytes=" + pausedAt + "-"), ranges);
        // The server answered 200 from byte 0, so the first update after resume is below pausedAt;
        // the content compare in pauseAndResume shows the kept part was dropped, not appended to.
        assertTrue(updates.get(updatesAtResume) < pausedAt);
    }

    @Test
    public void droppedConnectionRetriesThenFails() throws Exception {
        DownloadTask task = add("/drop/broken.mp4");
        waitFor(() -> events.contains("failed"));
        assertEquals("start", events.get(0));
        // The attempt count is bounded by MAX_RETRIES, after which failed is the last callback.
        assertEquals(DownloadManager.MAX_RETRIES, Collections.frequency(events, "retry"));
        assertEquals("failed", events.get(events.size() - 1));
        assertEquals(32, task.getStatus());
        assertEquals(32, SqlLiteDownloadProvider.getInstance(manager).findDownloadTaskById("broken.mp4").getStatus());
    }

    @Test
    public void storedTaskIsFoundRenamedAndDeleted() throws Exception {
        DownloadTask added = add("/files/clip.mp4");
        waitFor(() -> events.contains("success"));
        // A config of another application context starts over from the stored tasks.
        Context other = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        manager.init(new DownloadConfig.Builder(other).build());
        DownloadTask task = manager.getAllDownloadTask().get(0);
        // A separate object loaded back from storage, not the task added above.
        assertNotSame(added, task);
        assertEquals(16, task.getStatus());
        SqlLiteDownloadProvider provider = SqlLiteDownloadProvider.getInstance(DownloadManager.getInstance());

        assertNull(provider.findDownloadTaskById("other.mp4"));
        DownloadTask stored = provider.findDownloadTaskById("clip.mp4");
        assertEquals(added.getId(), stored.getId());
        assertEquals(task.getUrl(), stored.getUrl());
        assertEquals(task.getDownloadSavePath(), stored.getDownloadSavePath());
        assertEquals(DATA.length, stored.getDownloadTotalSize());

        String newPath = new File(folder, "holiday.mp4").getPath();
        assertTrue(provider.updateDbName("clip.mp4", "holiday.mp4", newPath));
        // The row was already renamed, so nothing is stored under the old name any more.
        assertFalse(provider.updateDbName("clip.mp4", "other.mp4", newPath));
        assertNull(provider.findDownloadTaskById("clip.mp4"));
        assertEquals(newPath, provider.findDownloadTaskById("holiday.mp4").getDownloadSavePath());
        // As the pages do: the held task still has the old path, and the file moves from it.
        assertTrue(new File(task.getDownloadSavePath()).renameTo(new File(newPath)));
        assertArrayEquals(DATA, Files.readAllBytes(new File(newPath).toPath()));
        // The manager's list reflects the stored rename.
        DownloadTask renamed = manager.getAllDownloadTask().get(0);
        assertEquals("holiday.mp4", renamed.getName());
        assertEquals(newPath, renamed.getDownloadSavePath());

        assertTrue(provider.deleteDownload(task.getId()));
        assertNull(provider.findDownloadTaskById("holiday.mp4"));
        // A second delete of the same id finds no row.
        assertFalse(provider.deleteDownload(task.getId()));
        assertTrue(manager.getAllDownloadTask().isEmpty());
    }

    /**
     * Set by pauseAndResume for the asserts of its callers.
     */
    private long pausedAt;
    private int updatesAtResume;

    /** Pauses a slow download past 20 KB, checks the kept part, resumes it to the end. */
    private DownloadTask pauseAndResume() throws Exception {
        slow = true;
        DownloadTask task = add("/files/clip.mp4");
        // With slow on, each 4096-byte chunk is followed by 10 ms, so the 50 chunks take about
        // half a second, long enough to pause midway.
        waitFor(() -> task.getDownloadFinishedSize() > 20000);
        manager.pauseDownload(task, listener);
        waitFor(() -> events.contains("paused"));
        // Taken from the file on disk, then checked against the task's own count.
        pausedAt = new File(task.getDownloadSavePath()).length();
        assertEquals(4, task.getStatus());
        assertEquals(pausedAt, task.getDownloadFinishedSize());
        assertTrue(pausedAt < DATA.length);
        assertEquals(4, SqlLiteDownloadProvider.getInstance(manager).findDownloadTaskById("clip.mp4").getStatus());

        // Index of the first update that arrives after the resume.
        updatesAtResume = updates.size();
        manager.resumeDownload(task, listener);
        waitFor(() -> events.contains("success"));
        // resumed must come right after paused, with no other callback between them.
        assertEquals(events.indexOf("paused") + 1, events.indexOf("resumed"));
        assertArrayEquals(DATA, Files.readAllBytes(new File(task.getDownloadSavePath()).toPath()));
        return task;
    }

    private DownloadTask add(String path) {
        Application app = RuntimeEnvironment.getApplication();
        folder = new File(app.getFilesDir(), "downloads");
        manager = DownloadManager.getInstance();
        DownloadConfig.Builder builder = new DownloadConfig.Builder(app);
        builder.setDownloadSavePath(folder.getPath());
        builder.setMaxDownloadThread(2);
        builder.setDownloadTaskIDCreator(new IDCreator());
        manager.init(builder.build());

        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        DownloadTask task = new DownloadTask();
        task.setName(FileUtil.getFileNameByUrl(url));
        task.setUrl(url);
        // Empty on purpose; the engine fills it in.
        task.setDownloadSavePath("");
        manager.addDownloadTask(task, listener);
        return task;
    }

    /** Serves DATA, from the Range start when honorRange; slowly when slow. */
    private void serveFile(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null) {
            ranges.add(range);
            // Keeps only the digits, so "bytes=20480-" gives 20480; with honorRange off the offset
            // stays 0.
            from = honorRange ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
        }
        // For example, a start of 20480 gives 206 with 184320 bytes left; otherwise 200 with the
        // whole file.
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, DATA.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = from; i < DATA.length; i += 4096) {
                out.write(DATA, i, Math.min(4096, DATA.length - i));
                out.flush();
                if (slow) {
                    Thread.sleep(10);
                }
            }
        } catch (IOException | InterruptedException gone) {
            // the client paused
        }
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Twenty-second limit; the failure message lists the callbacks seen so far.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out, events " + events, System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Under Robolectric the main looper runs queued work only when told to, so without
            // this the callbacks would never arrive and every wait would time out.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
