/*
 * Clears the app state, mounts external storage and puts two files with different modification
 * times in Download/tumbload, then launches the main activity as the launcher would. The test
 * prints the text of every visible TextView in the window, renders the decor view to start.png in
 * the working directory, then checks the pager's two pages, switches to the downloads page and
 * checks the row order and status. The main looper is idled after launch and again after
 * showDownloads, so posted work runs before the views are read.
 */
package com.caldanor.tumbload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.caldanor.tumbload.activity.MainContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does. Also the README's start command: it prints what the first
 * screen shows and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainContainerTest {

    @Test
    public void startShowsBothPagesAndListsTheDownloadFolder() throws Exception {
        TestFiles.resetAppState();
        // Storage is reported as mounted before launch, so the app sees the download folder as
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "Download/tumbload");
        assertTrue(folder.mkdirs());
        // The times are 1,000,000 ms and 2,000,000 ms; newer.mp4 is expected in row 0, so the list
        // is sorted newest first.
        TestFiles.write(new File(folder, "older.jpg"), 3000).setLastModified(1_000_000L);
        TestFiles.write(new File(folder, "newer.mp4"), 5000).setLastModified(2_000_000L);

        MainContainer activity = Robolectric.buildActivity(MainContainer.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        StringBuilder shown = new StringBuilder();
        collectTexts(screen, shown);
        System.out.println("First screen shows:" + shown);
        // The bitmap takes the decor view's laid-out size. The class runs in NATIVE graphics mode,
        // so draw produces real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path comes from user.dir, the working directory of the test run.
        File png = new File(System.getProperty("user.dir"), "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot saved to " + png.getAbsolutePath());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Tumblr", pager.getAdapter().getPageTitle(0));
        assertEquals("Downloads", pager.getAdapter().getPageTitle(1));
        // The open_links control must be visible on the first page.
        assertTrue(activity.findViewById(R.id.open_links).isShown());

        activity.showDownloads();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listdownload);
        // Two files in the folder give two rows.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("newer.mp4", TestFiles.rowText(list, 0, R.id.title));
        assertEquals("older.jpg", TestFiles.rowText(list, 1, R.id.title));
        // A file that already exists in the folder is shown as "Completed".
        assertEquals("Completed", TestFiles.rowText(list, 0, R.id.duration));
    }

    /**
     * Walks the view tree depth first. A view that isn't VISIBLE is skipped together with
     * everything under it. Every TextView, including subclasses such as Button, that has non-empty
     * text adds a line with its class name and that text.
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
