/*
 * Serves three solid-colour PNGs from a local HTTP server and checks how pasted links travel.
 * MainContainer starts ViewActivity for a result with a piclist extra; the viewer pages through
 * the images with wrapping arrows, and its menu returns one link, every link or a cancel. setUp
 * builds the images and server before each test, and tearDown stops the server. shownColor waits
 * for Glide's background load and reads the centre pixel, so each page is identified by its
 * colour. layOut runs measure, layout and the global layout callback to check the pager's aspect
 * ratio when sizes come with the intent.
 */
package com.caldanor.tumbload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.caldanor.tumbload.activity.MainContainer;
import com.caldanor.tumbload.activity.ViewActivity;
import com.caldanor.tumbload.fragments.TomblrMain;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 1: links pasted on the Tumblr page open in ViewActivity, which hands the chosen ones back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {

    /**
     * One colour per served image; index i is both the file p<i>.png and the expected colour of
     * page i.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    private HttpServer server;
    /**
     * Filled in setUp in the same order as COLORS, so links.get(i) shows COLORS[i].
     */
    private final List<String> links = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestFiles.resetAppState();
        Map<String, byte[]> files = new HashMap<>();
        for (int i = 0; i < COLORS.length; i++) {
            // Each 40 by 30 bitmap is filled with one colour and PNG-encoded, keyed by the path
            // the server matches after stripping the leading slash.
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[i]);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            files.put("p" + i + ".png", png.toByteArray());
        }
        // The server binds port 0, so the system picks the port and TestFiles.url reads it back.
        server = TestFiles.serve(files);
        for (int i = 0; i < COLORS.length; i++) {
            links.add(TestFiles.url(server, "p" + i + ".png"));
        }
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once.
        server.stop(0);
    }

    @Test
    public void pastedLinksOpenInTheViewerWhichReturnsTheShownOrAllLinks() {
        MainContainer main = Robolectric.buildActivity(MainContainer.class).setup().get();
        EditText field = main.findViewById(R.id.links);
        // Whitespace only counts as no links: a toast is shown and no activity is started.
        field.setText("  \n ");
        main.findViewById(R.id.open_links).performClick();
        assertEquals(main.getString(R.string.enter_links), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // Links separated by newlines or by runs of spaces, with a trailing newline, must arrive
        // as exactly the three links in order.
        field.setText(links.get(0) + "\n" + links.get(1) + "  " + links.get(2) + "\n");
        main.findViewById(R.id.open_links).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ViewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Collections.singleton("piclist"), started.intent.getExtras().keySet());
        assertEquals(links, started.intent.getStringArrayListExtra("piclist"));

        // The app's own intent has no sizes: onResume's scalePagerView must cope.
        ViewActivity viewer = Robolectric.buildActivity(ViewActivity.class, started.intent).setup().get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(COLORS[0], shownColor(pager));
        // On page 0 the left arrow is INVISIBLE, yet clicking it in the loop below still wraps to
        // the last page.
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.left_arrow).getVisibility());

        // Starting from page 0: left wraps to 2, right wraps from 2 back to 0, right goes to 1,
        // and left returns to 0.
        int[] clicks = {R.id.left_arrow, R.id.right_arrow, R.id.right_arrow, R.id.left_arrow};
        int[] pages = {2, 0, 1, 0};
        for (int i = 0; i < clicks.length; i++) {
            viewer.findViewById(clicks[i]).performClick();
            assertEquals(pages[i], pager.getCurrentItem());
            assertEquals(COLORS[pages[i]], shownColor(pager));
        }

        // One right arrow moves to page 1, so download returns links.get(1) under Url with result
        // code 1007 and leaves downloadall false.
        viewer.findViewById(R.id.right_arrow).performClick();
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.download));
        assertTrue(viewer.isFinishing());
        assertEquals(1007, shadowOf(viewer).getResultCode());
        assertEquals(links.get(1), shadowOf(viewer).getResultIntent().getStringExtra("Url"));
        assertFalse(TomblrMain.downloadall);

        // Each menu case needs a fresh viewer, since each one finishes its activity.
        ViewActivity all = Robolectric.buildActivity(ViewActivity.class, started.intent).setup().get();
        shadowOf(all).clickMenuItem(R.id.download_all);
        assertTrue(all.isFinishing());
        assertEquals(1007, shadowOf(all).getResultCode());
        assertEquals(links, shadowOf(all).getResultIntent().getStringArrayListExtra("Urlsall"));
        // download_all also sets the static TomblrMain.downloadall, which resetAppState clears
        // before the next test.
        assertTrue(TomblrMain.downloadall);

        ViewActivity up = Robolectric.buildActivity(ViewActivity.class, started.intent).setup().get();
        // The up button finishes without setting a result, so the code stays RESULT_CANCELED.
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(up).getResultCode());
    }

    /**
     * The test lays the screen out and dispatches the layout callback itself. The ratio listener
     * sizes the pager once per page: after the pass that applies it, no further layout is asked.
     */
    @Test
    public void givenSizesThePagerTakesTheShownImagesRatio() {
        // Page 0 is 800 by 600, a height-to-width ratio of 0.75, and page 1 is 400 by 400, a ratio
        // of 1; all sizes are passed as strings.
        Intent intent = new Intent()
                .putStringArrayListExtra("piclist", new ArrayList<>(links.subList(0, 2)))
                .putStringArrayListExtra("picwidth", new ArrayList<>(Arrays.asList("800", "400")))
                .putStringArrayListExtra("pichight", new ArrayList<>(Arrays.asList("600", "400")));
        // Without the visible step nothing lays the window out until layOut does.
        ViewActivity viewer = Robolectric.buildActivity(ViewActivity.class, intent).create().start().resume().get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        layOut(viewer);
        // The height is the width times 0.75, truncated; for example, a width of 480 gives 360.
        assertEquals((int) (pager.getWidth() * 0.75f), pager.getHeight());

        viewer.findViewById(R.id.right_arrow).performClick();
        layOut(viewer);
        assertEquals(pager.getWidth(), pager.getHeight());
        // After the second pass the listener has already sized page 1, so it asks for no further
        // layout.
        assertFalse(pager.isLayoutRequested());
    }

    private static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Two passes: the first lets the global layout listener set the pager height, and the
        // second measures and lays out with that height applied.
        for (int pass = 0; pass < 2; pass++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 1200);
            activity.findViewById(R.id.pager).getViewTreeObserver().dispatchOnGlobalLayout();
        }
    }

    /** Center colour of the image on the current page, once Glide (on its own thread) has set it. */
    private static int shownColor(ViewPager pager) {
        // Up to 250 attempts of about 20 ms idle plus a 20 ms sleep, roughly ten seconds before
        // failing.
        for (int attempt = 0; attempt < 250; attempt++) {
            // Idling the main looper runs Glide's main-thread callbacks, and the sleep below gives
            // its worker thread time to decode.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                Drawable shown = ((ImageView) page.findViewById(R.id.imageView)).getDrawable();
                // ViewPager keeps neighbouring pages as children too; the shown page is the one
                // whose left edge sits at currentItem times the pager width, and a width of 0
                // means no layout has happened yet.
                if (pager.getWidth() > 0 && page.getLeft() == pager.getCurrentItem() * pager.getWidth()
                        && shown instanceof GlideBitmapDrawable) {
                    Bitmap bitmap = ((GlideBitmapDrawable) shown).getBitmap();
                    // The centre pixel is enough, since each image is a single colour.
                    return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("page " + pager.getCurrentItem() + " shows no image");
        // Never reached after fail, but the method needs a return value to compile.
        return 0;
    }
}
