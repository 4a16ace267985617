/*
 * Exercises the Downloads fragment, added to a running MainContainer, against a local HttpServer
 * that serves a.png, clip.m3u8 and clip, each 3000 bytes. A test first calls show, which can grant
 * WRITE_EXTERNAL_STORAGE. download then sets TomblrMain's static link fields, makes the fragment's
 * menu visible and pumps the looper until the first task settles. Rows are read back as
 * DownloadTask objects from the ListView adapter, and choose passes a context menu item straight
 * to the fragment. The assertions cover save path and size, the mp4 name given to a stream, the
 * already-exists dialogs, the shared MIME type and dropping a missing file's row.
 */
package com.caldanor.tumbload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.caldanor.download.DownloadConfig;
import com.caldanor.download.DownloadManager;
import com.caldanor.download.DownloadTask;
import com.caldanor.download.Env;
import com.caldanor.tumbload.activity.MainContainer;
import com.caldanor.tumbload.fragments.Downloads;
import com.caldanor.tumbload.fragments.TomblrMain;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The older downloads page Downloads, hosted in a running MainContainer; links come from a local server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerStandIn.class)
public class DownloadsOlderPageTest {

    private HttpServer server;
    private MainContainer main;
    private Downloads page;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestFiles.resetAppState();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Map<String, byte[]> files = new HashMap<>();
        // Every name gets 3000 bytes, the size the first test then checks on disk.
        for (String name : new String[] {"a.png", "clip.m3u8", "clip"}) {
            files.put(name, TestFiles.bytes(3000));
        }
        server = TestFiles.serve(files);
        main = Robolectric.buildActivity(MainContainer.class).setup().get();
        // The engine drops an earlier test's tasks, as in a new process.
        DownloadManager.getInstance().init(new DownloadConfig.Builder(main).build());
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        TestFiles.forgetFileProviderRoots();
    }

    @Test
    public void withNoFolderChosenAFileGoesToTheDownloadFolderShownInItsDetails() throws Exception {
        // Clearing the location preferences leaves no chosen folder, so the file is expected under
        // Env.ROOT_DIR2.
        main.getSharedPreferences("location", Context.MODE_PRIVATE).edit().clear().commit();
        show(true);
        download("a.png");
        assertEquals(Env.ROOT_DIR2 + "/a.png", task(0).getDownloadSavePath());
        assertEquals(3000, new File(Env.ROOT_DIR2, "a.png").length());
        choose(0, 2);
        String details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(details, details.endsWith(Env.ROOT_DIR2));
    }

    @Test
    public void aStreamIsSavedAndFoundAgainUnderAnMp4Name() throws Exception {
        show(true);
        download("clip.m3u8");
        // The .m3u8 link's task is named clip.mp4, and fetching the same link again brings up the
        // video duplicate dialog.
        assertEquals("clip.mp4", task(0).getName());
        download("clip.m3u8");
        assertEquals("Video already exists", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void aLinkWithNoExtensionDownloadedAgainIsSaidToBeThere() throws Exception {
        show(true);
        // clip has no extension, and its second download brings up the picture duplicate dialog
        // instead.
        download("clip");
        download("clip");
        assertEquals("Picture already exists", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void sharingAPictureOffersItAsAnImage() throws Exception {
        show(true);
        download("a.png");
        choose(0, 3);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The type is read from the intent wrapped inside the chooser, not from the chooser
        // itself.
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void droppingTheRowOfAFileRemovedBehindTheAppsBackRemovesIt() throws Exception {
        show(true);
        download("a.png");
        assertTrue(new File(task(0).getDownloadSavePath()).delete());
        choose(0, 30);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Advances the looper 100 ms after the positive button before the rows are counted.
        idle(100);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aDownloadWhileStoragePermissionIsDeniedLeavesThePageUp() throws Exception {
        show(false);
        download("a.png");
        // With storage not granted, the adapter is still null after the attempt, so no list was
        // set up.
        assertNull(list.getAdapter());
    }

    private void show(boolean storageGranted) {
        if (storageGranted) {
            shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        page = new Downloads();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        list = page.getView().findViewById(R.id.downloadList);
    }

    /** Queues the link as the Tumblr page does, shows the page and lets the download run. */
    private void download(String name) throws Exception {
        TomblrMain.downloaing_url = TestFiles.url(server, name);
        TomblrMain.tumblr_start_downloading = true;
        // Marks the fragment's menu visible, the step at which the page picks up the queued link
        // in these tests.
        page.setMenuVisibility(true);
        // Up to 50 rounds of 20 ms real sleep plus 20 ms of looper time. It stops early when the
        // adapter is still null, as after a denied permission, or when the first row reaches
        // status 16.
        for (int i = 0; i < 50 && list.getAdapter() != null && task(0).getStatus() != 16; i++) {
            Thread.sleep(20);
            idle(20);
        }
        idle(20);
    }

    private DownloadTask task(int position) {
        // The adapter's items are the engine's DownloadTask objects, so a position maps straight
        // to a task.
        return (DownloadTask) list.getAdapter().getItem(position);
    }

    /**
     * Taps the row at position and hands the context menu item with itemId to the page (the
     * activity would offer it to MainContainer's own downloads page first).
     */
    private void choose(int position, int itemId) {
        // Measuring and laying out creates the child views, so getChildAt(position) is the row;
        // this holds while the rows fit in 1600 px from the top.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        list.performItemClick(list.getChildAt(position), position, position);
        page.onContextItemSelected(TestFiles.latestMenuItem(itemId));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
