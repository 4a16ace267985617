/*
 * Serves three 3000-byte files from a local HTTP server. start() launches the main activity and
 * viewAndReturn pastes links, runs the viewer activity's menu item and hands its result back to
 * the main activity. Downloads into the default folder go to the shadow download manager: the
 * tests set each request's size, bytes and status by hand, then advance the main looper clock with
 * idle so the downloads page polls and updates its rows. In a picked folder the tests store the
 * folder in preferences, take a persistable tree grant and register a documents provider; the
 * bytes are then written through that provider, and the tests wait with real sleeps alongside
 * looper time. ReviewManagerFactory.reviewFlowLaunches counts the review prompts.
 */
package com.caldanor.tumbload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.caldanor.download.Env;
import com.caldanor.tumbload.activity.MainContainer;
import com.caldanor.tumbload.activity.ViewActivity;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Job 2: a link the viewer returns is queued by TomblrMain and run by the downloads page, through
 * the system download manager (played by the test) or, for a picked folder, through its documents
 * provider (FolderDocumentsProvider).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadServiceStandIn.class)
public class QueuedDownloadTest {

    /**
     * The same array backs every served file and is compared byte for byte with the written file.
     */
    private static final byte[] DATA = TestFiles.bytes(3000);
    private HttpServer server;
    /**
     * main and list are set by start(), which each test calls before viewAndReturn.
     */
    private MainContainer main;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestFiles.resetAppState();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Map<String, byte[]> files = new HashMap<>();
        for (String name : Arrays.asList("a.png", "b.png", "c.png")) {
            files.put(name, DATA);
        }
        // Links to the served files are built with TestFiles.url from this server and a file name.
        server = TestFiles.serve(files);
    }

    @After
    public void tearDown() throws Exception {
        // A delay of 0 stops the server at once.
        server.stop(0);
        TestFiles.forgetFileProviderRoots();
    }

    @Test
    public void returnedLinkIsDownloadedIntoTheDefaultFolderAndAsksForAReview() throws Exception {
        start();
        String link = TestFiles.url(server, "a.png");
        viewAndReturn(R.id.download, link);
        // After the viewer returns, the pager is on page 1, the downloads page.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // The shadow download manager numbers its requests from 0.
        ShadowRequest request = shadowOf(shadowOf(dm).getRequest(0));
        File target = new File(Env.ROOT_DIR2, "a.png");
        assertEquals(Uri.parse(link), request.getUri());
        // The destination is a file URI in Env.ROOT_DIR2 that keeps the link's file name.
        assertEquals(Uri.fromFile(target), request.getDestination());
        assertEquals("a.png", TestFiles.rowText(list, 0, R.id.title));
        // Before any progress is reported, the status cell is empty.
        assertEquals("", TestFiles.rowText(list, 0, R.id.duration));

        request.setTotalSize(DATA.length);
        // 3000 * 2 / 5 = 1200 bytes, and 1200 of 3000 is the 40% expected below.
        request.setBytesSoFar(DATA.length * 2 / 5);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        // Advancing the looper clock 500 ms runs the poll that is due in that time.
        idle(500);
        assertEquals("40%", TestFiles.rowText(list, 0, R.id.duration));

        // The target file is written before the status turns successful, so it exists when success
        // is seen.
        TestFiles.write(target, DATA.length);
        request.setBytesSoFar(DATA.length);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        idle(500);
        assertEquals("Completed", TestFiles.rowText(list, 0, R.id.duration));
        // There is no review prompt at completion; one comes after a further 500 ms and no second
        // one after 3 more seconds. The request count stays at 1, so completion queues nothing
        // new.
        assertEquals(0, ReviewManagerFactory.reviewFlowLaunches);
        idle(500);
        assertEquals(1, ReviewManagerFactory.reviewFlowLaunches);
        idle(3000);
        assertEquals(1, ReviewManagerFactory.reviewFlowLaunches);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("Completed", TestFiles.rowText(list, 0, R.id.duration));
    }

    @Test
    public void downloadAllQueuesEveryLinkAndAsksForOneReviewForTheBatch() throws Exception {
        start();
        List<String> links = Arrays.asList(TestFiles.url(server, "a.png"), TestFiles.url(server, "b.png"),
                TestFiles.url(server, "c.png"));
        viewAndReturn(R.id.download_all, links.toArray(new String[0]));
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(3, shadowOf(dm).getRequestCount());
        HashSet<Uri> requested = new HashSet<>();
        // Ids run from 0 to 2. Request order need not match link order, so the URIs are compared
        // as a set.
        for (long id = 0; id < 3; id++) {
            ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
            requested.add(request.getUri());
            File target = new File(request.getDestination().getPath());
            assertEquals(Env.ROOT_DIR2, target.getParent());
            TestFiles.write(target, DATA.length);
            request.setTotalSize(DATA.length);
            request.setBytesSoFar(DATA.length);
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        }
        assertEquals(new HashSet<>(Arrays.asList(Uri.parse(links.get(0)), Uri.parse(links.get(1)),
                Uri.parse(links.get(2)))), requested);

        // A single 5-second advance lets all three completions be polled.
        idle(5000);
        assertEquals(3, list.getAdapter().getItemCount());
        HashSet<String> titles = new HashSet<>();
        for (int row = 0; row < 3; row++) {
            titles.add(TestFiles.rowText(list, row, R.id.title));
            assertEquals("Completed", TestFiles.rowText(list, row, R.id.duration));
        }
        assertEquals(new HashSet<>(Arrays.asList("a.png", "b.png", "c.png")), titles);
        // The whole batch gives a single review prompt.
        assertEquals(1, ReviewManagerFactory.reviewFlowLaunches);
    }

    @Test
    public void inAPickedFolderEachFileIsWrittenThroughTheFolderGrantAndShownInItsOwnRow() throws Exception {
        File external = Environment.getExternalStorageDirectory();
        // The picked folder is stored under "changed_loc"; commit writes it at once, before start
        // reads it.
        app().getSharedPreferences("location", Context.MODE_PRIVATE).edit()
                .putString("changed_loc", external + "/Download/x").commit();
        // Decoded, the tree's document ID is "primary:Download/x", which FolderDocumentsProvider
        // maps to Download/x on external storage.
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload%2Fx");
        app().getContentResolver().takePersistableUriPermission(tree,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Robolectric.setupContentProvider(FolderDocumentsProvider.class, "com.android.externalstorage.documents");
        // The stats give the storage 100,000 blocks, all free and available, so a free-space check
        // finds room.
        ShadowStatFs.registerStats(external, 100_000, 100_000, 100_000);
        start();

        // Download all of b.png and a link the server doesn't have: b.png's row (row 1, as the
        // batch is added at the head in reverse) completes, the missing one's (row 0) stays empty.
        viewAndReturn(R.id.download_all, TestFiles.url(server, "b.png"), TestFiles.url(server, "missing.png"));
        assertEquals("missing.png", TestFiles.rowText(list, 0, R.id.title));
        assertEquals("b.png", TestFiles.rowText(list, 1, R.id.title));
        // The file the provider should have written for b.png.
        File written = new File(external, "Download/x/b.png");
        // The row may show 100% just before the task writes its last chunk: wait for both.
        for (int i = 0; i < 250 && (written.length() < DATA.length
                || !"Completed".equals(TestFiles.rowText(list, 1, R.id.duration))); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertEquals("Completed", TestFiles.rowText(list, 1, R.id.duration));
        assertEquals("", TestFiles.rowText(list, 0, R.id.duration));
        assertArrayEquals(DATA, Files.readAllBytes(written.toPath()));
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // No request reaches the download manager when a folder is picked.
        assertEquals(0, shadowOf(dm).getRequestCount());
    }

    @Test
    @Config(shadows = CursorKeepingService.class)
    public void eachPollOfTheDownloadClosesItsCursor() throws Exception {
        // The cursor list is static, so it is cleared before the test.
        CursorKeepingService.cursors.clear();
        start();
        viewAndReturn(R.id.download, TestFiles.url(server, "a.png"));
        idle(2000);
        // Two seconds of looper time must give more than two polls, and every cursor they used
        // must be closed.
        assertTrue(CursorKeepingService.cursors.size() > 2);
        for (Cursor cursor : CursorKeepingService.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    /** DownloadServiceStandIn that keeps each cursor it hands out. */
    @Implements(DownloadManager.class)
    public static class CursorKeepingService extends DownloadServiceStandIn {
        /**
         * Filled by query and read by eachPollOfTheDownloadClosesItsCursor.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // The cursor comes from DownloadServiceStandIn and is recorded before it is returned.
            Cursor cursor = super.query(query);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void aConnectionDroppedInAPickedFolderRemovesThePartAndTheRowSaysSo() throws Exception {
        File external = Environment.getExternalStorageDirectory();
        app().getSharedPreferences("location", Context.MODE_PRIVATE).edit()
                .putString("changed_loc", external + "/Download/x").commit();
        app().getContentResolver().takePersistableUriPermission(
                Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload%2Fx"),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // DeletingFolderProvider adds document deletion, which the test needs to see the partial
        // file removed.
        Robolectric.setupContentProvider(DeletingFolderProvider.class, "com.android.externalstorage.documents");
        ShadowStatFs.registerStats(external, 100_000, 100_000, 100_000);
        start();
        // Each connection (the row's thumbnail is fetched too) gets a third of d.png, then is reset.
        ServerSocket dropping = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // A copy-on-write list lets the accept thread add sockets while the test thread iterates
        // over them.
        List<Socket> clients = new CopyOnWriteArrayList<>();
        // The loop ends when dropping.close() makes accept throw.
        new Thread(() -> {
            try {
                while (true) {
                    Socket client = dropping.accept();
                    clients.add(client);
                    // The header announces 3000 bytes but only 1000 are sent: 1000 of 3000 shows
                    // as 33%.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 3000\r\n\r\n".getBytes());
                    client.getOutputStream().write(DATA, 0, 1000);
                }
            } catch (IOException closed) {
                // the test is done with the server
            }
        }).start();
        viewAndReturn(R.id.download_all, "http://127.0.0.1:" + dropping.getLocalPort() + "/d.png");
        awaitRow("33%");
        dropping.close();
        for (Socket client : clients) {
            // A linger time of 0 makes close reset the connection instead of ending it normally.
            client.setSoLinger(true, 0);
            client.close();
        }
        awaitRow("Error!");
        // After the reset, the partly written document must be gone.
        assertFalse(new File(external, "Download/x/d.png").exists());
    }

    /**
     * Checks only row 0, the newest row, for up to about 5 s of sleeps plus looper time before the
     * final assertion.
     */
    private void awaitRow(String status) throws InterruptedException {
        for (int i = 0; i < 250 && !status.equals(TestFiles.rowText(list, 0, R.id.duration)); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertEquals(status, TestFiles.rowText(list, 0, R.id.duration));
    }

    /** FolderDocumentsProvider that also deletes documents. */
    public static class DeletingFolderProvider extends FolderDocumentsProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every method other than delete goes to FolderDocumentsProvider, which handles
            // create.
            if (!DocumentsContract.METHOD_DELETE_DOCUMENT.equals(method)) {
                return super.call(method, arg, extras);
            }
            String id = DocumentsContract.getDocumentId(extras.getParcelable(DocumentsContract.EXTRA_URI));
            // For example, "primary:Download/x/d.png" deletes Download/x/d.png on external
            // storage; the result of delete is ignored and no bundle is returned.
            new File(Environment.getExternalStorageDirectory(), id.substring("primary:".length())).delete();
            return null;
        }
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private void start() {
        main = Robolectric.buildActivity(MainContainer.class).setup().get();
        // The downloads list is looked up only after setup has inflated the activity.
        list = main.findViewById(R.id.listdownload);
    }

    /** Pastes the links, opens the viewer, picks the menu item and hands its result to the app. */
    private void viewAndReturn(int menuItem, String... links) {
        ((EditText) main.findViewById(R.id.links)).setText(String.join("\n", links));
        main.findViewById(R.id.open_links).performClick();
        // The shadow records the viewer intent that the open_links click started for a result.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<ViewActivity> viewer = Robolectric.buildActivity(ViewActivity.class, started.intent).setup();
        // clickMenuItem returns true only when the viewer handled the item.
        assertTrue(shadowOf(viewer.get()).clickMenuItem(menuItem));
        // The result intent and code are read from the shadow, which keeps them after the viewer
        // is destroyed.
        Intent result = shadowOf(viewer.get()).getResultIntent();
        viewer.pause().stop().destroy();
        // The result is delivered to the main activity against the intent it started, then queued
        // work is run.
        shadowOf(main).receiveResult(started.intent, shadowOf(viewer.get()).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(long millis) {
        // Moves the main looper clock forward by millis and runs every task that becomes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
