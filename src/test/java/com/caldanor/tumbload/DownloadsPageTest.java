/*
 * Tests the current downloads page of MainContainer against real files. Setup writes older.jpg
 * (3000 bytes) and newer.mp4 (5000 bytes) into Download/tumbload on the shadowed external storage,
 * giving the mp4 the later modification time so it lists first. choose lays the RecyclerView out,
 * clicks a row's card, picks a menu entry by id from the latest dialog's ListView and returns its
 * title. Each test then inspects the started intent, dialog, toast, or the files and rows left
 * behind. MediaStoreStandIn serves MediaStore's authority, and the Android 10 test swaps in
 * NotOwnedMedia and forces SDK_INT to reach the consent path for deletes.
 */
package com.caldanor.tumbload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.tumbload.activity.MainContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * Job 3: managing the files on the downloads page. A row's tap opens the real context menu, and an
 * item is chosen in its dialog, so the framework hands it to the page's onContextItemSelected.
 * MediaStore and the scanner's callback are played by MediaStoreStandIn and MediaScannerStandIn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerStandIn.class)
public class DownloadsPageTest {

    /**
     * Expected FileProvider URI prefix for the downloads folder; a file's URI is this prefix plus
     * its name.
     */
    private static final String PROVIDER = "content://com.caldanor.tumbload.provider/external/Download/tumbload/";

    private File folder;
    private File video;
    private File image;
    private RecyclerView list;

    @Before
    public void writeFilesAndShowTheDownloadsPage() throws Exception {
        TestFiles.resetAppState();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = new File(Environment.getExternalStorageDirectory(), "Download/tumbload");
        image = TestFiles.write(new File(folder, "older.jpg"), 3000);
        // Modification times of 1,000,000 and 2,000,000 ms put newer.mp4 at row 0 and older.jpg at
        // row 1, the positions every test relies on.
        image.setLastModified(1_000_000L);
        video = TestFiles.write(new File(folder, "newer.mp4"), 5000);
        video.setLastModified(2_000_000L);
        list = showDownloads();
    }

    @After
    public void forgetThisTestsFolder() throws Exception {
        TestFiles.forgetFileProviderRoots();
    }

    @Test
    public void openPlaysAVideoAndOpensAnImageThroughTheFileProvider() {
        // Item 30 is titled Play for the video and Open for the image. Both start ACTION_VIEW with
        // a read grant on the provider URI.
        assertEquals("Play", choose(0, 30));
        Intent play = shadowOf(activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.parse(PROVIDER + "newer.mp4"), play.getData());
        assertEquals("video/*", play.getType());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        assertEquals("Open", choose(1, 30));
        Intent open = shadowOf(activity()).getNextStartedActivity();
        assertEquals(Uri.parse(PROVIDER + "older.jpg"), open.getData());
        assertEquals("image/*", open.getType());
    }

    @Test
    public void shareOffersAChooserForTheFileStream() {
        choose(1, 3);
        Intent chooser = shadowOf(activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse(PROVIDER + "older.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void detailsShowTitleSizeAndFolder() {
        // 5000 bytes shows on the row as 4.88 KB (5000 / 1024 = 4.883), while the details text
        // only has to contain 4KB.
        assertEquals("4.88 KB", TestFiles.rowText(list, 0, R.id.size));
        choose(0, 2);
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Details", shadowOf(details).getTitle());
        String message = shadowOf(details).getMessage().toString();
        assertTrue(message, message.contains("newer.mp4"));
        assertTrue(message, message.contains("4KB"));
        assertTrue(message, message.endsWith(folder.getPath()));
    }

    @Test
    public void renameGoesThroughMediaStoreAndTheListShowsTheNewName() {
        choose(1, 4);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        // The rename dialog's view is an EditText prefilled with the name minus its extension; the
        // extension is kept, so holiday becomes holiday.jpg.
        EditText name = (EditText) shadowOf(rename).getView();
        assertEquals("older", name.getText().toString());
        name.setText("holiday");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(image.exists());
        assertTrue(new File(folder, "holiday.jpg").exists());
        // The list is read again from the activity rather than the field, so the check sees
        // whatever list the page shows after the rename.
        list = (RecyclerView) activity().findViewById(R.id.listdownload);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("holiday.jpg", TestFiles.rowText(list, 1, R.id.title));
    }

    @Test
    public void deleteGoesThroughMediaStoreAndTheRowGoes() {
        // Item 1 removes row 0, newer.mp4; afterwards the file is gone and older.jpg moves up to
        // row 0.
        choose(0, 1);
        idle();
        assertFalse(video.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("older.jpg", TestFiles.rowText(list, 0, R.id.title));
    }

    @Test
    public void openingAFileRemovedBehindTheAppsBackOffersToDropItsRow() {
        assertTrue(video.delete());
        choose(0, 30);
        // A missing file starts no viewer. A toast and a File not found dialog appear instead, and
        // the dialog's positive button drops the row.
        assertNull(shadowOf(activity()).getNextStartedActivity());
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
        AlertDialog notFound = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("File not found", shadowOf(notFound).getTitle());

        notFound.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("older.jpg", TestFiles.rowText(list, 0, R.id.title));
    }

    @Test
    public void anEmptyFolderOrAMissingCardIsSaidSo() {
        assertTrue(video.delete() && image.delete());
        // showDownloads builds a new activity, so the page lists the now empty folder afresh.
        RecyclerView empty = showDownloads();
        assertEquals(0, empty.getAdapter().getItemCount());
        assertTrue(noFilesLabel(empty).isShown());

        // With storage unmounted, the same label reads SD CARD NOT FOUND.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        RecyclerView noCard = showDownloads();
        assertEquals("SD CARD NOT FOUND", noFilesLabel(noCard).getText().toString());
        assertTrue(noFilesLabel(noCard).isShown());
    }

    @Test
    public void onAndroid10AFileTheAppDoesNotOwnIsDeletedOnceTheUserConsents() {
        // Registering again under the same authority puts NotOwnedMedia in place of
        // MediaStoreStandIn for this test.
        Robolectric.setupContentProvider(NotOwnedMedia.class, MediaStoreStandIn.AUTHORITY);
        NotOwnedMedia.consented = false;
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to Q so the page takes its Android 10 path. The finally block restores
        // it, so later tests do not run as Android 10.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            choose(0, 1);
            // The first delete throws RecoverableSecurityException and the page launches an intent
            // sender, so the file is still there until the activity result comes back.
            assertTrue(video.exists());
            NotOwnedMedia.consented = true;
            int request = shadowOf(activity()).getLastIntentSenderRequest().requestCode;
            // Replaying the recorded request code with RESULT_OK plays the user allowing it; the
            // page then deletes again, which now succeeds.
            shadowOf(activity()).callOnActivityResult(request, Activity.RESULT_OK, null);
            idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertFalse(video.exists());
        assertEquals("older.jpg", TestFiles.rowText(list, 0, R.id.title));
    }

    /** MediaStore on Android 10 for a file another app made: its delete needs the user's consent. */
    public static class NotOwnedMedia extends MediaStoreStandIn {
        /**
         * Static so the test can flip it between the first delete and the consent result; the test
         * sets it to false at its start.
         */
        static boolean consented;

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            if (!consented) {
                // The exception needs a RemoteAction with a PendingIntent, and an empty intent is
                // enough because the test only replays the request code.
                PendingIntent ask = PendingIntent.getActivity(getContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
                throw new RecoverableSecurityException(new SecurityException(), "Allow?",
                        new RemoteAction(Icon.createWithData(new byte[1], 0, 1), "Allow", "Allow", ask));
            }
            // Once consent is given, the delete falls through to MediaStoreStandIn.
            return super.delete(uri, selection, selectionArgs);
        }
    }

    /** Starts the app, shows the downloads page and returns its list. */
    private static RecyclerView showDownloads() {
        // A fresh activity on each call means every listing is read from disk anew.
        MainContainer activity = Robolectric.buildActivity(MainContainer.class).setup().get();
        activity.showDownloads();
        idle();
        return (RecyclerView) activity.findViewById(R.id.listdownload);
    }

    /** Taps the row at position and chooses the item with itemId in the context menu; returns its title. */
    private String choose(int position, int itemId) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mainc).performClick();
        // The context menu appears as an AlertDialog whose list adapter holds MenuItems, so
        // clicking one by id sends it through the framework to the page's onContextItemSelected.
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) items.getAdapter().getItem(i);
            if (item.getItemId() == itemId) {
                items.performItemClick(null, i, i);
                return item.getTitle().toString();
            }
        }
        // Fails the test when the row's menu has no item with that id.
        throw new AssertionError("no menu item " + itemId);
    }

    private MainContainer activity() {
        // The RecyclerView's context is the hosting MainContainer, whose shadow records started
        // activities and intent sender requests.
        return (MainContainer) list.getContext();
    }

    private static TextView noFilesLabel(RecyclerView list) {
        // The no-files label is a sibling of the list, so it is found through the list's parent.
        return (TextView) ((View) list.getParent()).findViewById(R.id.no_video_found);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
