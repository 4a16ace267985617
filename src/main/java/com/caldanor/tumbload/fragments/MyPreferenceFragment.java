/*
 * Shows the app's settings screen and handles its actions: choosing the download folder, changing
 * language, rating the app and sending a bug report. onCreate loads the preference XML and,
 * depending on API level, wires listeners through initializePreference (in-app folder browser,
 * path kept under PATH/DEFAULT_PATH) or initializePreference10 (system folder picker, path kept
 * under location/changed_loc). Folder choices come back through onActivityResult, which tells them
 * apart by request code, stores the resulting path and refreshes the downloadLocation summary. The
 * language listener saves the choice in the pref store and restarts MainContainer. checkFolder and
 * fireDocument ask the user to pick an SD card root with the document tree picker when a path on
 * it is not writable.
 */
package com.caldanor.tumbload.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.caldanor.tumbload.R;
import com.caldanor.tumbload.activity.FileBrowserActivity;
import com.caldanor.tumbload.activity.MainContainer;
import com.caldanor.tumbload.downloadmain.FileUtilNew;
import com.caldanor.tumbload.downloadmain.SystemUtil;
import com.caldanor.tumbload.utilities.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.List;

public class MyPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult compares the returned
     * requestCode against them to decide how to read the result. REQUEST_PICK_DIRECTORY marks the
     * in-app folder browser, SELECT_FOLDER_PERMISSION the system folder-tree picker and
     * REQUEST_PICK_PATH_INPUT the SD card tree picker opened from the write-access dialogs.
     */
    public static final int REQUEST_PICK_DIRECTORY = 100;
    public static final int REQUEST_PICK_PATH_INPUT = 12;
    public static final int REQUEST_PICK_LANGUAGE = 200;
    public static final int SELECT_FOLDER_PERMISSION = 111;
    /**
     * Request code for the storage permission request; because it goes through
     * ActivityCompat.requestPermissions with the host activity, the outcome arrives in that
     * activity's onRequestPermissionsResult.
     */
    public static int WRITE_EXTERNAL_STORAGE_SETTINGS = 7;
    /**
     * Last directory returned by the in-app file browser, set in onActivityResult before it is
     * saved by setdirPath.
     */
    String newDir;
    Preference language, rate, report_bug;
    /**
     * Language value last saved in the pref store; the change listeners compare each new choice
     * against it to decide whether to reload.
     */
    String prefLang;
    AlertDialog.Builder dialogBuilder;
    /**
     * Kept in a field so the OK and Cancel handlers can check isShowing and cancel the same dialog
     * that reportDialog showed.
     */
    private AlertDialog alertBox;
    /**
     * Preference whose summary displays the current download folder; it is updated after each
     * successful folder choice.
     */
    Preference downloadLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Load the preferences from an XML resource
        super.onCreate(savedInstanceState);
        Utils.langInit(getActivity());
        // Above API 28 the setup uses the system document tree picker to choose the folder; API 28
        // and below use the in-app file browser guarded by a runtime storage permission.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            addPreferencesFromResource(R.xml.fb_settings);
            initializePreference10();
        } else {
            addPreferencesFromResource(R.xml.fb_settings);
            initializePreference();
        }
    }

    /**
     * Setup for API 28 and below. The folder summary comes from the PATH store that setdirPath
     * writes; until a folder is chosen it defaults to the storage root plus tumbload, e.g.
     * /storage/emulated/0/tumbload. Clicks on folder, language, rate and report_bug all go to
     * onPreferenceClick.
     */
    private void initializePreference() {
        downloadLocation = findPreference("defaultDownloadLocation");
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PATH", Context.MODE_PRIVATE);
        String dir = sharedPreferences.getString("DEFAULT_PATH", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tumbload");
        downloadLocation.setSummary(dir);
        downloadLocation.setOnPreferenceClickListener(this);


        language = findPreference("lang");
        language.setOnPreferenceClickListener(this);
        rate = findPreference("rateApp");
        rate.setOnPreferenceClickListener(this);
        prefLang = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("language", "Default");
        // Reloads only when the new value differs from prefLang ignoring case, so a value
        // differing only in letter case does not reload; the save and the restart that follow run
        // on every change.
        Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String lang = newValue.toString();
                if (!lang.equalsIgnoreCase(prefLang)) {
                    Utils.reload(getActivity());
                    prefLang = lang;
                }
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("language", prefLang);
                // commit writes synchronously, so the language is stored before the task is
                // cleared and MainContainer is started again.
                editor.commit();
                Intent i = new Intent(getActivity(), MainContainer.class);
                // NEW_TASK with CLEAR_TASK discards the existing activity stack, so no screen from
                // before the change stays on the back stack; finish() then ends this host
                // activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                getActivity().finish();
                return true;
            }
        };

        language.setOnPreferenceChangeListener(preferenceChangeListener);
        report_bug = findPreference("report_bug");
        report_bug.setOnPreferenceClickListener(this);

    }

    /**
     * Setup for API 29 and above. The folder click is handled by its own listener instead of
     * onPreferenceClick, and the summary comes from the location store that onActivityResult
     * writes under changed_loc; the language listener behaves as in initializePreference.
     */
    private void initializePreference10() {

        downloadLocation = findPreference("defaultDownloadLocation");
        language = findPreference("lang");
        language.setOnPreferenceClickListener(this);
        rate = findPreference("rateApp");
        rate.setOnPreferenceClickListener(this);
        report_bug = findPreference("report_bug");
        report_bug.setOnPreferenceClickListener(this);

        prefLang = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("language", "Default");
        Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String lang = newValue.toString();
                if (!lang.equalsIgnoreCase(prefLang)) {
                    Utils.reload(getActivity());
                    prefLang = lang;
                }
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("language", prefLang);
                editor.commit();
                Intent i = new Intent(getActivity(), MainContainer.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                getActivity().finish();
                return true;
            }
        };
        language.setOnPreferenceChangeListener(preferenceChangeListener);

        downloadLocation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    StorageManager sm = (StorageManager) getActivity().getSystemService(Context.STORAGE_SERVICE);
                    // Builds the picker intent from the storage volume at index 0 of the list; the
                    // chosen tree comes back to onActivityResult under SELECT_FOLDER_PERMISSION,
                    // where its URI permission is persisted and turned into a path.
                    StorageVolume volume = sm.getStorageVolumes().get(0);
                    Intent intent = volume.createOpenDocumentTreeIntent();
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(intent, SELECT_FOLDER_PERMISSION);
                }
                return false;
            }
        });

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("location", Context.MODE_PRIVATE);

        String strDirPath = null;
        // Default before any folder is chosen: on API 29 and above it sits under the Downloads
        // directory, e.g. /storage/emulated/0/Download/tumbload; otherwise directly under the
        // storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            strDirPath = sharedPreferences.getString("changed_loc", Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + "tumbload");
        } else {
            strDirPath = sharedPreferences.getString("changed_loc", Environment.getExternalStorageDirectory() + File.separator + "tumbload");
        }
        downloadLocation.setSummary(strDirPath);
    }


    /**
     * Handles clicks on the preferences registered with this listener and returns true for the
     * keys listed in the switch, so the framework treats the click as consumed; any other key
     * returns false.
     */
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        boolean run = true;
        switch (key) {
            case "rateApp":
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The market scheme with the app's own package name opens its store listing in
                // whatever app handles that scheme.
                i.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
                startActivity(i);
                break;
            case "report_bug":
                reportDialog();
                run = true;
                break;
            case "defaultLanguage":

                break;
            case "defaultDownloadLocation":
                // Before API 23 storage permission is granted at install time, so the browser
                // opens directly; from API 23 a runtime check comes first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // isDenied is true when the permission is missing. In that case the request
                    // is made; otherwise the browser opens.
                    boolean isDenied = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
                    if (isDenied) {
                        requestReadWritePermission();
                    } else {
                        Intent intent = new Intent(getActivity(), FileBrowserActivity.class);
                        // The browser starts at the external storage root given in the
                        // directoryPath extra; the chosen folder is read back from the
                        // directoryPathRet extra in onActivityResult.
                        intent.setAction("com.caldanor.socialvideos.activity.SELECT_DIRECTORY_ACTION");
                        intent.putExtra("com.caldanor.socialvideos.activity.directoryPath", Environment.getExternalStorageDirectory().getAbsolutePath());
                        startActivityForResult(intent, REQUEST_PICK_DIRECTORY);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), FileBrowserActivity.class);
                    intent.setAction("com.caldanor.socialvideos.activity.SELECT_DIRECTORY_ACTION");
                    intent.putExtra("com.caldanor.socialvideos.activity.directoryPath", Environment.getExternalStorageDirectory().getAbsolutePath());
                    startActivityForResult(intent, REQUEST_PICK_DIRECTORY);
                }
                break;
            default:
                run = false;
                break;
        }
        return run;
    }


    /**
     * Builds and shows the bug report dialog from report_bug_alert_view, with Asap fonts loaded
     * from assets for the title and body. The input hint clears while the field has focus and
     * returns when focus leaves. OK sends a prefilled email through a chooser only when text was
     * entered, otherwise shows a toast and keeps the dialog open; Cancel just closes it.
     */
    private void reportDialog() {
        dialogBuilder = new AlertDialog.Builder(getActivity());
        final View view = getActivity().getLayoutInflater().inflate(R.layout.report_bug_alert_view, null);
        dialogBuilder.setView(view);
        Typeface bold = Typeface.createFromAsset(getActivity().getAssets(), "Asap-Bold.ttf");
        Typeface medium = Typeface.createFromAsset(getActivity().getAssets(), "Asap-Medium.ttf");
        TextView txtDialogTitle = view.findViewById(R.id.txtDialogTitle);
        txtDialogTitle.setTypeface(bold);
        TextView txtContent = view.findViewById(R.id.txtContent);
        txtContent.setTypeface(medium);
        final TextView ok = view.findViewById(R.id.btnOk);
        final TextView cancel = view.findViewById(R.id.btnCancel);
        final EditText edtLibName = view.findViewById(R.id.edtLibName);
        edtLibName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    edtLibName.setHint("");
                } else {
                    edtLibName.setHint(getActivity().getResources().getString(R.string.enter_bug));
                }
            }
        });

        alertBox = dialogBuilder.create();
        // Shows the dialog only while the host activity exists and is not finishing.
        if (getActivity() != null && !alertBox.isShowing() && !getActivity().isFinishing()) {
            alertBox.show();
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the dialog is visible and the activity is alive, so a tap
                // arriving after dismissal does nothing.
                if (getActivity() != null && alertBox.isShowing()
                        && !getActivity().isFinishing()) {

                    String strReportBugText = String.valueOf(edtLibName.getText());
                    // String.valueOf turns the Editable into text; an empty report leaves the
                    // dialog open and shows the enter_bug toast instead.
                    if (strReportBugText != null && (!strReportBugText.isEmpty()) && strReportBugText.length() > 0) {
                        alertBox.cancel();

                        String versionName = null;
                        try {
                            versionName = getActivity().getPackageManager()
                                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
                            System.out.println("versionName : " + versionName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The version line uses the package's versionName with a v prefix; if the
                        // lookup fails or gives null it falls back to the app_version and
                        // app_version_number strings.
                        String version = "";
                        if (versionName == null) {
                            version = getResources().getString(R.string.app_version) + " " + getResources().getString(R.string.app_version_number);
                        } else {
                            version = getResources().getString(R.string.app_version) + "   : v" + versionName;
                        }

                        String releaseVersion = Build.VERSION.RELEASE;
                        String codeName = "";
                        // The VERSION_CODES field whose value is this SDK_INT, e.g. "VANILLA_ICE_CREAM".
                        for (Field field : Build.VERSION_CODES.class.getFields()) {
                            try {
                                if (field.getType() == int.class && field.getInt(null) == Build.VERSION.SDK_INT) {
                                    codeName = field.getName();
                                }
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                        String manufacturer = Build.MANUFACTURER;
                        String model = Build.MODEL;

                        String user = Build.USER;
                        String device = Build.DEVICE;
                        String host = Build.HOST;
                        String deviceName = Settings.Global.getString(getActivity().getContentResolver(), "device_name");

                        // Body layout: the user's text, a blank line, then the version line, OS
                        // release with its code name, manufacturer and model, each on its own
                        // line.
                        String message = strReportBugText + "\n\n" + version + "\nAndroid OS     : " + releaseVersion + " " + codeName +
                                "\nManufacturer : " + manufacturer + "\nModel              : " + model;

                        // The device_name global setting identifies the sending device in the
                        // subject line.
                        String subject = "Bug in Tumbload from " + deviceName;

                        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                        emailIntent.setType("text/html");
                        // setPackage binds the send intent to a single mail package, so the
                        // chooser offers only that package's targets.
                        emailIntent.setPackage("com.google.android.gm");
                        startActivity(Intent.createChooser(emailIntent, "Send mail"));
                    } else {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.enter_bug), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null && alertBox.isShowing()
                        && !getActivity().isFinishing()) {
                    alertBox.cancel();
                }
            }
        });
    }

    /**
     * Asks for write and read storage permission. When the system says a rationale should be
     * shown, which happens after an earlier denial, a dialog explains the need first and its OK
     * button makes the request while Cancel drops it; otherwise the request is made straight away.
     */
    public void requestReadWritePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            String title = getResources().getString(R.string.need_permission_title);
            String message = getResources().getString(R.string.need_permission_message);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_SETTINGS);
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), null);
            builder.show();
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_SETTINGS);
        }
    }

    /**
     * Handles results of the folder pickers. A result other than RESULT_OK, for any request code,
     * shows the file_browser_error toast. RESULT_OK from the in-app browser saves its path through
     * setdirPath; RESULT_OK from the system tree picker persists access to the tree, converts its
     * URI into a file path and saves it under changed_loc.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PICK_DIRECTORY) {
                newDir = data.getStringExtra("com.caldanor.socialvideos.activity.directoryPathRet");
                android.widget.Toast.makeText(getActivity(), "Received path from file browser:" + newDir, android.widget.Toast.LENGTH_LONG).show();

                setdirPath(newDir);
            } else if (requestCode == SELECT_FOLDER_PERMISSION) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (requestCode == SELECT_FOLDER_PERMISSION) {
                        // Keeps only the read and write grant bits of the returned flags, e.g.
                        // read|write|persistable becomes read|write, which is the form
                        // takePersistableUriPermission accepts.
                        int takeFlags = data.getFlags();
                        takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Uri grantedUri = data.getData();
                        System.out.println("grantedUri : " + grantedUri);
                        // Releases earlier persisted grants before taking the new one, so access
                        // to previously chosen folders is dropped and the newly chosen tree is the
                        // one kept.
                        List<UriPermission> uriPermList = getActivity().getContentResolver().getPersistedUriPermissions();
                        for (UriPermission uriP : uriPermList) {
                            Uri existingUri = uriP.getUri();
                            getActivity().getContentResolver().releasePersistableUriPermission(existingUri, takeFlags);
                        }
                        getActivity().getContentResolver().takePersistableUriPermission(grantedUri, takeFlags);
                        String str = grantedUri.toString();
                        String newUri = null;
                        try {
                            // Decoding turns the escaped %3A and %2F into colon and slash, which
                            // the splitting below relies on.
                            newUri = URLDecoder.decode(str, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String id = newUri.substring(newUri.lastIndexOf(":") + 1, newUri.length());
                        String url = newUri.substring(0, newUri.lastIndexOf(":"));
                        String externalSDCardUrl = url.substring(url.lastIndexOf("/") + 1, url.length());

                        String PATH = null;
                        // The primary segment marks internal shared storage, so the folder
                        // resolves under the storage root, e.g.
                        // /storage/emulated/0/Download/tumbload; any other segment is matched
                        // against storage volume UUIDs.
                        if (externalSDCardUrl.contains("primary")) {
                            PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + id;
                            System.out.println("PATH : " + PATH);
                        } else {
                            StorageManager mStorageManager = (StorageManager) getActivity().getSystemService(Context.STORAGE_SERVICE);
                            List<StorageVolume> volumes = mStorageManager.getStorageVolumes();
                            // A non-primary tree names its volume by UUID, e.g. "1234-ABCD".
                            // StorageVolume.getDirectory needs API 30; on API 29 the volume is
                            // mounted at /storage/<UUID>.
                            for (StorageVolume volume : volumes) {
                                if (externalSDCardUrl.equals(volume.getUuid())) {
                                    PATH = (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? volume.getDirectory() : new File("/storage", externalSDCardUrl)).getAbsolutePath();
                                    PATH = PATH + File.separator + id;
                                    System.out.println("PATH : " + PATH);
                                }
                            }
                        }
                        // Stores the resolved path under changed_loc in the location store, where
                        // initializePreference10 reads it for the summary on the next start.
                        SharedPreferences sharedPref = getActivity().getSharedPreferences("location", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("changed_loc", PATH);
                        editor.commit();
                        android.widget.Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.success_change) + PATH, android.widget.Toast.LENGTH_LONG).show();
                        downloadLocation.setSummary(PATH);
                    }
                }
            }
        } else {
            String error = getResources().getString(R.string.file_browser_error);
            android.widget.Toast.makeText(getActivity(), error, android.widget.Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the saved locale each time the fragment returns to the foreground, e.g. after
        // coming back from a picker.
        Utils.langInit(getActivity());
    }

    /**
     * Saves a path chosen in the in-app browser under DEFAULT_PATH in the PATH store, which
     * initializePreference reads, and shows it in the summary after a Current Destination label.
     */
    private void setdirPath(String newdir) {
        downloadLocation.setSummary("Current Destination : \n" + newdir);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PATH", getActivity().MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("DEFAULT_PATH", newdir);
        editor.commit();
    }


    /**
     * Explains why write access is needed and, on Yes, opens the document tree picker under
     * REQUEST_PICK_PATH_INPUT; setCancelable(false) means only the buttons close it.
     */
    private void pathNotSetDialog() {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle("Write Access Required").setMessage("Please choose the root directory to External SDCard(/storage/) to grant write acces to download media").setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_PICK_PATH_INPUT);
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();

    }


    /**
     * Returns whether a download folder can be written. Checks run only on Android 5 and later for
     * a file on an external SD card: a missing or non-directory path returns false, and an
     * unwritable one returns false after fireDocument prompts for access. Every other case returns
     * true.
     */
    private boolean checkFolder(File file, String extPath1) {
        boolean WRITE_PATH_PUB = true;
        FileUtilNew fu = new FileUtilNew(getActivity());
        new SystemUtil(getActivity());
        if (SystemUtil.isAndroid5() && fu.isOnExtSdCard(file)) {


            if (!file.exists() || !file.isDirectory()) {
                return false;
            }


            if (!fu.isWritableNormalOrSaf(file)) {
                WRITE_PATH_PUB = false;
                fireDocument(extPath1);
            }
        }


        return WRITE_PATH_PUB;
    }

    /**
     * Prompts the user to grant SD card access, naming the volume from the path's third segment:
     * /storage/1234-ABCD/Movies splits into an empty string, storage, 1234-ABCD and Movies, so the
     * message shows /storage/1234-ABCD; a path with fewer segments shows storage instead.
     */
    private void fireDocument(String extPath1) {
        String s[] = extPath1.split("/");
        String s3 = "storage";
        if (s.length > 2)
            s3 = s[2];
        android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(getActivity());
        b.setTitle("Write Access Required");
        b.setCancelable(false);
        b.setMessage("Please choose the root directory to External SDCard(/storage/" + s3 + ") to grant write acces to download media");

        // Open launches the system tree picker under REQUEST_PICK_PATH_INPUT; Cancel closes this
        // dialog and shows a second, generic prompt that offers the same picker again.
        b.setPositiveButton("Open", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_PICK_PATH_INPUT);
            }
        });

        b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                builder.setCancelable(false);

                builder.setTitle("Write Access Required").setMessage("Please choose the root directory to External SDCard(/storage/) to grant write acces to download media").setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_PICK_PATH_INPUT);
                            }
                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();

            }
        });

        // create alert dialog
        android.app.AlertDialog alertDialog = b.create();
        // The custom alertlay view and the no-title feature are applied to the created dialog
        // before show, since a window feature has to be requested before the dialog is shown.
        alertDialog.setView(getActivity().getLayoutInflater().inflate(R.layout.alertlay, null));
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        // show alert dialog
        alertDialog.show();
    }


}
