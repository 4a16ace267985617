/*
 * Drives the DownListRecycle fragment inside a live MainContainer against a local HttpServer
 * serving three files of 3000, 2000 and 1000 bytes. Downloads are queued the way TomblrMain hands
 * them over: its static downloaing_url and tumblr_start_downloading fields are set, then
 * prepareDownload is called. The helpers then poll the DownloadManager singleton and the main
 * looper until tasks settle. Rows are reached by laying the RecyclerView out at 480 by 1600 and
 * dispatching synthetic touches or clicks, and context menu items are handed straight to the
 * fragment. The engine singleton outlives each test, so its tasks are deleted both before and
 * after every test.
 */
package com.caldanor.tumbload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.download.DownloadManager;
import com.caldanor.download.DownloadTask;
import com.caldanor.download.Env;
import com.caldanor.tumbload.activity.MainContainer;
import com.caldanor.tumbload.fragments.DownListRecycle;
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

/**
 * The older downloads page DownListRecycle, hosted in a running MainContainer: it downloads
 * through the app's engine from a small HTTP server and lists the engine's tasks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerStandIn.class)
public class DownListRecyclePageTest {

    private HttpServer server;
    private DownListRecycle page;
    private RecyclerView list;

    @Before
    public void showThePage() throws Exception {
        TestFiles.resetAppState();
        forgetTasks();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Map<String, byte[]> files = new HashMap<>();
        files.put("a.png", TestFiles.bytes(3000));
        files.put("b.png", TestFiles.bytes(2000));
        files.put("c.png", TestFiles.bytes(1000));
        server = TestFiles.serve(files);
        MainContainer main = Robolectric.buildActivity(MainContainer.class).setup().get();
        page = new DownListRecycle();
        // commitNow attaches the fragment synchronously, so getView is already non-null on the
        // next line.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        list = page.getView().findViewById(R.id.listdownload);
    }

    @After
    public void stop() throws Exception {
        server.stop(0);
        forgetTasks();
        TestFiles.forgetFileProviderRoots();
    }

    @Test
    public void aNewDownloadShowsAtTheTopAtOnce() throws Exception {
        download("a.png");
        // b.png is queued without the polling that download does, so the assertions below run
        // while it may still be in flight.
        TomblrMain.downloaing_url = TestFiles.url(server, "b.png");
        TomblrMain.tumblr_start_downloading = true;
        page.prepareDownload();
        // Before the engine reports that b.png started, which redraws the list anyway.
        assertEquals("b.png", TestFiles.rowText(list, 0, R.id.title));
        assertEquals("a.png", TestFiles.rowText(list, 1, R.id.title));
    }

    @Test
    public void aDownloadAndItsDetailsMakeTheFolderAndAddNoMediaStoreRow() throws Exception {
        download("a.png");
        choose(0, 2);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The details message ends with the engine's save folder Env.ROOT_DIR2, and the content
        // resolver recorded no insert statement at all.
        assertTrue(message, message.endsWith(Env.ROOT_DIR2));
        assertTrue(shadowOf(page.getActivity().getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void droppingTheRowOfAMissingFileRemovesIt() throws Exception {
        download("a.png");
        // Deleting the saved file directly leaves the engine's task and its row in place, which is
        // the state the not-found path has to handle.
        assertTrue(new File(DownloadManager.getInstance().getAllDownloadTask().get(0).getDownloadSavePath()).delete());
        choose(0, 30);
        AlertDialog notFound = ShadowAlertDialog.getLatestAlertDialog();
        notFound.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aLongPressAfterADeleteSelectsTheRow() throws Exception {
        download("a.png", "b.png");
        choose(0, 1);
        idle();
        longPress(0);
        assertTrue(selected(0));
    }

    @Test
    public void selectAllWithTwoRowsSelectedSelectsThemAll() throws Exception {
        download("a.png", "b.png", "c.png");
        longPress(0);
        tap(1);
        page.getActivity().findViewById(R.id.select).performClick();
        assertTrue(selected(0) && selected(1) && selected(2));
    }

    /**
     * Taps the row and hands the item with itemId of the context menu it opens to the page: the
     * activity would offer it to MainContainer's own downloads page first.
     */
    private void choose(int position, int itemId) {
        // Clicking the card with id mainc opens the row's context menu, so the latest menu item
        // with itemId can then be fetched.
        row(position).findViewById(R.id.mainc).performClick();
        page.onContextItemSelected(TestFiles.latestMenuItem(itemId));
    }

    private void download(String... names) throws Exception {
        for (String name : names) {
            TomblrMain.downloaing_url = TestFiles.url(server, name);
            TomblrMain.tumblr_start_downloading = true;
            page.prepareDownload();
        }
        // Polls at most 250 times, 20 ms apart, about five seconds in all, draining the main
        // looper each round so callbacks the engine posts are delivered. The loop stops early once
        // done() holds.
        for (int i = 0; i < 250 && !done(); i++) {
            Thread.sleep(20);
            idle();
        }
        // A last drain delivers anything posted after the final check.
        idle();
    }

    /**
     * True when every task in the engine reports status 16. An engine with no tasks counts as
     * done, so download returns at once if nothing was queued.
     */
    private static boolean done() {
        for (DownloadTask task : DownloadManager.getInstance().getAllDownloadTask()) {
            if (task.getStatus() != 16) {
                return false;
            }
        }
        return true;
    }

    private void longPress(int position) {
        View row = row(position);
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, row);
        // Holding the pointer down for the long-press timeout plus 200 ms of looper time fires the
        // long click. The gesture is then cancelled rather than lifted, so no tap follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        touch(down, MotionEvent.ACTION_CANCEL, row);
        idle();
    }

    private void tap(int position) {
        View row = row(position);
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, row);
        // Down and up at the same point with no time advanced in between register as a tap on the
        // row.
        touch(down, MotionEvent.ACTION_UP, row);
        idle();
    }

    private void touch(long down, int action, View row) {
        // The touch lands 10 px inside the row's top-left corner, in list coordinates, so it hits
        // the row at that position.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, row.getLeft() + 10, row.getTop() + 10, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    private View row(int position) {
        // A fixed layout of 480 by 1600 makes the RecyclerView bind its view holders. Without it,
        // findViewHolderForAdapterPosition returns null and this method throws.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private boolean selected(int position) {
        View card = row(position).findViewById(R.id.mainc);
        // A row counts as selected when its card's background was created from
        // R.drawable.bgckicked, as recorded by Robolectric's drawable shadow.
        return shadowOf(card.getBackground()).getCreatedFromResId() == R.drawable.bgckicked;
    }

    private static void forgetTasks() {
        for (DownloadTask task : DownloadManager.getInstance().getAllDownloadTask()) {
            // Each task is removed through the engine's deleteFile by its name.
            DownloadManager.getInstance().deleteFile(task.getName());
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
