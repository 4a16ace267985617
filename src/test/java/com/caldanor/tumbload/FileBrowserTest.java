/*
 * Builds a folder tree on Robolectric's external storage (two top-level folders, one nested
 * folder, a dot-named folder and a plain file), then opens the folder browser with the
 * select-directory intent pointed at the storage root. The helpers read the row labels from the
 * folder list's adapter, tap a row by its label and read the current-path label. The tests walk
 * into folders and back up, then check the result code and the returned path that the activity
 * sets when a folder is chosen or back is pressed.
 */
package com.caldanor.tumbload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.tumbload.activity.FileBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 5: the folder picker, opened with the intent MyPreferenceFragment builds for it. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    private File root;
    private FileBrowserActivity browser;

    @Before
    public void openBrowser() throws Exception {
        // Each assertTrue around mkdirs fails if the directory already exists, because mkdirs
        // returns false in that case.
        root = Environment.getExternalStorageDirectory();
        assertTrue(new File(root, "Music/Live").mkdirs());
        assertTrue(new File(root, "DCIM").mkdirs());
        // The dot-named folder and photo.jpg never appear in the expected lists, so the tests also
        // check that hidden folders and plain files are left out.
        assertTrue(new File(root, ".hidden").mkdirs());
        TestFiles.write(new File(root, "photo.jpg"), 10);
        // As MyPreferenceFragment's "defaultDownloadLocation" branch (SDK <= 28) builds it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileBrowserActivity.class);
        intent.setAction("com.caldanor.socialvideos.activity.SELECT_DIRECTORY_ACTION");
        intent.putExtra("com.caldanor.socialvideos.activity.directoryPath", root.getAbsolutePath());
        // setup() drives the activity through create, start and resume, so the list and path views
        // are filled before any test reads them.
        browser = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
    }

    /**
     * Each label is String.valueOf of the adapter item, so the comparisons depend on the item's
     * text form.
     */
    private List<String> shown() {
        ListView list = (ListView) browser.findViewById(R.id.folder_list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return names;
    }

    private void tap(String name) {
        ListView list = (ListView) browser.findViewById(R.id.folder_list);
        // indexOf gives -1 for a label that isn't listed, and the assertion then fails with that
        // label as its message.
        int position = shown().indexOf(name);
        assertTrue(name, position >= 0);
        // No row view is passed; the position doubles as the item id.
        list.performItemClick(null, position, position);
    }

    private String currentPath() {
        return ((TextView) browser.findViewById(R.id.current_path)).getText().toString();
    }

    @Test
    public void walksIntoAFolderAndBackUpAndReturnsTheChosenOne() {
        assertEquals(root.getAbsolutePath(), currentPath());
        // ".." is listed even at the storage root, and the folders are expected in name order.
        assertEquals(Arrays.asList("..", "DCIM", "Music"), shown());

        tap("Music");
        assertEquals(new File(root, "Music").getAbsolutePath(), currentPath());
        assertEquals(Arrays.asList("..", "Live"), shown());
        tap("..");
        assertEquals(root.getAbsolutePath(), currentPath());
        assertEquals(Arrays.asList("..", "DCIM", "Music"), shown());

        tap("DCIM");
        // DCIM is the current folder at this point, so it is the path expected in the result
        // extra.
        browser.findViewById(R.id.choose_folder).performClick();
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals(new File(root, "DCIM").getAbsolutePath(),
                shadowOf(browser).getResultIntent().getStringExtra("com.caldanor.socialvideos.activity.directoryPathRet"));
    }

    @Test
    public void backReturnsCancelledWithoutAFolder() {
        tap("Music");
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(browser).getResultCode());
        // A cancelled pick sets no result intent at all.
        assertNull(shadowOf(browser).getResultIntent());
    }
}
