/*
 * Drives the settings screen of MainContainer under Robolectric. Each test opens it from the
 * toolbar menu with openSettings, then taps preference rows through tap, which clicks them in the
 * fragment's ListView the way a touch would. It then checks the shared preferences, started
 * intents, dialogs and toasts that follow. openSettings must run before tap, chooseLanguage or
 * downloadsTitle, since they read the main and settings fields it sets. The language test
 * relaunches with the intent the choice produced, and the folder tests register storage volumes so
 * a returned tree URI can be turned into a file path.
 */
package com.caldanor.tumbload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.caldanor.tumbload.activity.FileBrowserActivity;
import com.caldanor.tumbload.activity.MainContainer;
import com.caldanor.tumbload.fragments.MyPreferenceFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.List;
import java.util.Locale;

/** Job 4: the settings screen opened from MainContainer's toolbar menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Read when the test object is built, before any test runs; restoreLocale sets it back after
     * each test so a language chosen here does not carry into the next test.
     */
    private final Locale phoneLocale = Locale.getDefault();
    /**
     * Both this and settings are replaced on every openSettings call, so after a relaunch they
     * point at the new activity and its fragment.
     */
    private MainContainer main;
    private MyPreferenceFragment settings;

    @Before
    public void setUp() throws Exception {
        // Static fields outlive a single test, so the queued download, the review launch count and
        // FileProvider's cached roots are cleared first.
        TestFiles.resetAppState();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(phoneLocale);
    }

    /**
     * start is null for a plain launch, or the restart intent returned by chooseLanguage; setup
     * runs the activity through create, start and resume before the menu click.
     */
    private void openSettings(Intent start) {
        main = Robolectric.buildActivity(MainContainer.class, start).setup().get();
        // clickMenuItem returns false when the activity did not handle the item, so a missing
        // settings entry fails here rather than later.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        // Framework fragment transactions are queued; running them now makes the fragment exist
        // before findFragmentById looks it up.
        main.getFragmentManager().executePendingTransactions();
        // Runs whatever the transaction posted to the main thread, so the preference list is bound
        // before tap reads it.
        shadowOf(Looper.getMainLooper()).idle();
        // A null result means no fragment was added, which fails later at assertNotNull or at
        // getView in tap.
        settings = (MyPreferenceFragment) main.getFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** Taps the row of the preference with this key, as the user does. */
    private void tap(String key) {
        // The adapter can hold items other than preferences, so each item is checked for being a
        // Preference with this key, and the first match is clicked.
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // The row position doubles as the item id; no row view is passed.
                list.performItemClick(null, i, i);
                // Lets dialogs, toasts and started activities from the click settle before the
                // caller inspects them.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no row has the key, such as a misspelled key or a preference left off
        // the screen.
        throw new AssertionError("no preference " + key);
    }

    /** Picks the language in the list dialog and returns the intent that restarts the app. */
    private Intent chooseLanguage(int index) {
        tap("lang");
        // The last dialog shown is taken to be the language list opened by the tap above.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // index follows the entry value order checked in the language test: 0 is Default, 1 is en,
        // 2 is es.
        dialog.getListView().performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
        // The choice finishes MainContainer, and the next started activity is the restart intent,
        // which the caller hands back to openSettings.
        assertTrue(main.isFinishing());
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Page 1's title is a translated string, so it shows which language the resources were loaded
     * in: Downloads in English, Descargas in Spanish.
     */
    private String downloadsTitle() {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        return pager.getAdapter().getPageTitle(1).toString();
    }

    @Test
    public void settingsOpenFromTheMenuAndBackReturnsToThePager() {
        // A null intent gives a plain launch.
        openSettings(null);
        assertNotNull(settings);
        assertEquals(View.VISIBLE, main.findViewById(R.id.settings_container).getVisibility());
        // While settings show, the pager is hidden; after back, the two views swap visibility
        // again.
        assertEquals(View.GONE, main.findViewById(R.id.viewpager).getVisibility());

        // Back, as Activity.onBackPressed does it on the phone: pop the framework fragment back
        // stack (Robolectric's ShadowActivity.onBackPressed only finishes the activity).
        assertTrue(main.getFragmentManager().popBackStackImmediate());
        assertEquals(View.GONE, main.findViewById(R.id.settings_container).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewpager).getVisibility());
    }

    @Test
    public void spanishIsStoredAndAppliedAfterTheRestartAndDefaultBringsThePhoneLanguageBack() {
        openSettings(null);
        ListPreference lang = (ListPreference) settings.findPreference("lang");
        // The first entry value is the literal string Default rather than a language code; that
        // literal is what gets stored when it is picked, as the end of this test checks.
        assertArrayEquals(new CharSequence[]{"Default", "en", "es"}, lang.getEntryValues());
        assertEquals(3, lang.getEntries().length);
        assertEquals("Downloads", downloadsTitle());

        // Index 2 is es in the entry values above.
        Intent restart = chooseLanguage(2);
        // Stored in the pref file under language, not under the preference key lang.
        assertEquals("es", main.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("language", null));
        assertEquals(MainContainer.class.getName(), restart.getComponent().getClassName());
        // Exactly these two flags, so the relaunch replaces the whole task instead of stacking on
        // the finishing activity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());

        // A fresh MainContainer started with the restart intent picks up the stored language
        // before its pager titles are built.
        openSettings(restart);
        assertEquals("Descargas", downloadsTitle());

        // Index 0 stores the literal Default, and the next launch shows the English title again.
        restart = chooseLanguage(0);
        assertEquals("Default", main.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("language", null));
        openSettings(restart);
        assertEquals("Downloads", downloadsTitle());
    }

    @Test
    public void rateTheAppOpensTheStorePage() {
        openSettings(null);
        tap("rateApp");
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is an ACTION_VIEW of a market URI naming this app's package.
        assertEquals(Uri.parse("market://details?id=com.caldanor.tumbload"), store.getData());
    }

    @Test
    public void reportABugAsksForTextThenMailsItAndCancelCloses() {
        openSettings(null);
        tap("report_bug");
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // OK with an empty text field keeps the dialog open and starts nothing; only a toast asks
        // for text.
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals(main.getString(R.string.enter_bug), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        ((EditText) dialog.findViewById(R.id.edtLibName)).setText("Crash on rename");
        // Once text is entered, OK closes the dialog and starts a chooser that wraps an
        // ACTION_SEND intent.
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body starts with the typed text and a blank line, followed by device details
        // that include the Android OS and Model labels.
        assertTrue(text, text.startsWith("Crash on rename\n\n"));
        assertTrue(text, text.contains("Android OS") && text.contains("Model"));

        // A second dialog is opened from the same row; Cancel closes it without starting anything.
        tap("report_bug");
        dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Plays the device: one primary volume for the picker to open on; returns the picker intent. */
    private Intent tapDownloadFolder() {
        StorageManager sm = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        // Drops volumes a previous call registered, so the list holds only what each test adds.
        shadowOf(sm).resetStorageVolumeList();
        // The primary volume is rooted at the emulated external storage directory; a tree URI
        // naming primary maps onto paths under it.
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(),
                "Internal", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        openSettings(null);
        tap("defaultDownloadLocation");
        // The tap must start the system folder picker for a result under SELECT_FOLDER_PERMISSION;
        // that recorded intent is what receiveResult later answers.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MyPreferenceFragment.SELECT_FOLDER_PERMISSION, picker.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        return picker.intent;
    }

    @Test
    public void pickedFolderIsPersistedStoredAndShown() {
        Intent picker = tapDownloadFolder();
        // Tree document id primary:Download/x, with the colon and slash percent-encoded as %3A and
        // %2F.
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload%2Fx");
        // The result carries both read and write grant flags, and both appear on the persisted
        // grant checked below.
        Intent result = new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, result);

        List<UriPermission> grants = main.getContentResolver().getPersistedUriPermissions();
        assertEquals(1, grants.size());
        assertEquals(tree, grants.get(0).getUri());
        assertTrue(grants.get(0).isReadPermission() && grants.get(0).isWritePermission());
        // primary:Download/x resolves against the primary volume's directory, giving the external
        // storage path plus /Download/x.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/x";
        // Kept in the location file under changed_loc, and the preference summary shows the bare
        // path.
        assertEquals(path, main.getSharedPreferences("location", Context.MODE_PRIVATE).getString("changed_loc", null));
        assertEquals(path, settings.findPreference("defaultDownloadLocation").getSummary());
    }

    @Test
    public void folderPickedOnACardIsStoredUnderThatCardsOwnVolume() {
        Intent picker = tapDownloadFolder();
        StorageManager sm = (StorageManager) main.getSystemService(Context.STORAGE_SERVICE);
        // The wanted card is added second, so taking the first removable volume would give
        // /storage/5678-EF01 and fail; only matching the URI's volume id against fsUuid gives the
        // expected path.
        for (String uuid : new String[]{"5678-EF01", "1234-ABCD"}) {
            shadowOf(sm).addStorageVolume(new StorageVolumeBuilder(uuid, new File("/storage", uuid), "Card",
                    Process.myUserHandle(), Environment.MEDIA_MOUNTED).setFsUuid(uuid).setIsRemovable(true).build());
        }
        // Tree document id 1234-ABCD:Movies names volume 1234-ABCD and folder Movies, giving
        // /storage/1234-ABCD/Movies.
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-ABCD%3AMovies");
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertEquals("/storage/1234-ABCD/Movies", main.getSharedPreferences("location", Context.MODE_PRIVATE).getString("changed_loc", null));
        assertEquals("/storage/1234-ABCD/Movies", settings.findPreference("defaultDownloadLocation").getSummary());
    }

    @Test
    public void cancelledPickerShowsTheErrorAndKeepsTheFolder() {
        Intent picker = tapDownloadFolder();
        // May be null when no folder was stored yet; the check only needs the value unchanged.
        String before = main.getSharedPreferences("location", Context.MODE_PRIVATE).getString("changed_loc", null);
        // A cancelled picker returns no intent.
        shadowOf(main).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.file_browser_error), ShadowToast.getTextOfLatestToast());
        assertEquals(before, main.getSharedPreferences("location", Context.MODE_PRIVATE).getString("changed_loc", null));
    }

    @Test
    public void fileBrowserResultIsStoredUnderPath() {
        openSettings(null);
        File folder = new File(Environment.getExternalStorageDirectory(), "Movies");
        // mkdirs returns false when the folder already exists, so this also checks that the test
        // starts with fresh external storage.
        assertTrue(folder.mkdirs());
        // The intent of the fragment's branch for SDK <= 28, started by the fragment for result.
        Intent intent = new Intent(main, FileBrowserActivity.class)
                .setAction("com.caldanor.socialvideos.activity.SELECT_DIRECTORY_ACTION")
                .putExtra("com.caldanor.socialvideos.activity.directoryPath", folder.getAbsolutePath());
        // Started from the fragment, so the result comes back to the fragment under
        // REQUEST_PICK_DIRECTORY.
        settings.startActivityForResult(intent, MyPreferenceFragment.REQUEST_PICK_DIRECTORY);
        // This recorded intent carries the fragment's request code, so answering it with
        // receiveResult reaches the fragment.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;

        // The browser opens in the folder named by the extra, and choose_folder returns that
        // folder as its result.
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, started).setup().get();
        browser.findViewById(R.id.choose_folder).performClick();
        // The browser's result is not delivered to main on its own; its code and intent are passed
        // to main here.
        shadowOf(main).receiveResult(started, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());

        // Kept in PATH under DEFAULT_PATH, a different file and key from the picker branch, and
        // this summary carries a label prefix that the picker branch's summary lacks.
        assertEquals(folder.getAbsolutePath(), main.getSharedPreferences("PATH", Context.MODE_PRIVATE).getString("DEFAULT_PATH", null));
        assertEquals("Current Destination : \n" + folder.getAbsolutePath(),
                settings.findPreference("defaultDownloadLocation").getSummary());
    }
}
