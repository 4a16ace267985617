/*
 * Lists the download library's tasks in a RecyclerView, starts downloads that TomblrMain hands
 * over through static fields, and keeps each visible row in step with download progress. New tasks
 * go to the top of the adapter, which registers them with the DownloadManager using this fragment
 * as DownloadListener. The onDownload callbacks then find the matching visible row by name and
 * rewrite its status, size, progress bar and thumbnail. A tap on a row stores its position and
 * opens a context menu for resume, pause, delete, details, share, rename or play. A long press
 * starts a contextual action bar for multi-select and bulk delete, and deletes and renames rebuild
 * the list through initData.
 */
package com.caldanor.tumbload.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.download.DownloadConfig;
import com.caldanor.download.DownloadListener;
import com.caldanor.download.DownloadManager;
import com.caldanor.download.DownloadTask;
import com.caldanor.download.Env;
import com.caldanor.download.FileUtil;
import com.caldanor.download.IDCreator;
import com.caldanor.download.SqlLiteDownloadProvider;
import com.caldanor.inapp.utils.Checkpro;
import com.caldanor.tumbload.R;
import com.caldanor.tumbload.activity.MainContainer;
import com.caldanor.tumbload.utilities.ProgressWheel;
import com.caldanor.tumbload.utilities.RecyclerItemClickListener;
import com.caldanor.tumbload.utilities.RecyclerViewPositionHelper;
import com.caldanor.tumbload.utilities.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

/**
 * The download callbacks check listRecycle and adapter for null, since the manager can report on a
 * task before initData has built the list.
 */
public class DownListRecycle extends Fragment implements DownloadListener {
    private AdView mAdView;
    /**
     * Holds the result of Checkpro.checkifpro: true loads the banner in setupAdd, false hides the
     * AdView.
     */
    boolean isadShow;
    Checkpro procheck;
    /**
     * Non-null while the contextual action bar is shown. Row taps skip the context menu while it
     * is set, and onDestroyActionMode resets it to null.
     */
    ActionMode mActionMode;
    /**
     * Menu of the current action mode, kept so the select item's icon can be swapped later.
     */
    Menu changemenu;
    TextView noVideoFound;
    RecyclerView listRecycle;
    /**
     * Set in onAttach and checked by setMenuVisibility together with isAdded before a pending
     * download is started.
     */
    boolean isFragmentAttached = false;
    /**
     * Adapter position of the last tapped row. The row click handler writes it, and
     * onCreateContextMenu and onContextItemSelected read it, because the menu is opened on the
     * whole list and carries no position of its own.
     */
    int globleClickedPosition;
    ProgressWheel progress;
    DownloadManager downloadManager;
    DownloadListAdapter adapter;
    RecyclerViewPositionHelper recyclerViewPositionHelper;
    LinearLayoutManager layoutManager;
    /**
     * True while long-press selection mode is on; a single tap toggles a row only in this mode.
     */
    boolean isMultiSelect = false;
    /**
     * Kept so initData can remove the listener it added on its previous run before adding a new
     * one.
     */
    RecyclerItemClickListener itemClickListener;


    public DownListRecycle() {


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    /**
     * Puts someInt into the fragment's argument bundle, which the framework keeps when it
     * recreates the fragment.
     */
    public static DownListRecycle newInstance(int someInt) {
        DownListRecycle myFragment = new DownListRecycle();

        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without a container there is nowhere to attach a view, so none is inflated.
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.downloadslist, container, false);
        // Binds the child views as soon as the layout exists; onViewCreated binds them again on
        // the same view.
        getVisibleViewId(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        getVisibleViewId(view);
        procheck = new Checkpro();
        // The banner is requested only when checkifpro returns true; otherwise the AdView is
        // removed from the layout.
        isadShow = procheck.checkifpro(getActivity());
        System.out.println("isadShow : " + isadShow);
        if (isadShow) {
            setupAdd();
        } else {
            mAdView.setVisibility(View.GONE);
        }
        System.out.println("called this time  : ");
        // initData needs listRecycle, noVideoFound and downloadManager, which getVisibleViewId has
        // just set.
        initData();
    }

    private void getVisibleViewId(View view) {
        listRecycle = view.findViewById(R.id.listdownload);
        mAdView = view.findViewById(R.id.adView);
        noVideoFound = view.findViewById(R.id.no_video_found);
        progress = view.findViewById(R.id.progressBar);
        // The busy wheel stays hidden until the single-URL path of prepareDownload turns it on.
        progress.setVisibility(View.INVISIBLE);
        // initData, the context menu actions and the download callbacks all use this manager
        // instance.
        downloadManager = DownloadManager.getInstance();

    }


    private void setupAdd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The completion callback is empty, and setupAdd has already run in onViewCreated, which
        // comes before onActivityCreated.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Everything below uses getActivity(), which needs the fragment to be
        // attached.
        if (!isAdded()) {
            return;
        }



        Utils.langInit(getActivity());
        // Lets the fragment take part in the host's options menu.
        setHasOptionsMenu(true);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isFragmentAttached = true;

    }

    private void initData() {
        // The list is built only while external storage is mounted; otherwise the empty view
        // reports the missing card.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            try {
                // The adapter keeps this list object, so later addItem and removeItem calls change
                // it in place.
                List<DownloadTask> list = downloadManager.getAllDownloadTask();

                // An empty list only shows the message; the adapter is still built so that a later
                // download has a list to join.
                if (list.size() <= 0) {
                    noVideoFound.setVisibility(View.VISIBLE);
                }

                System.out.println("size of video list  : " + list.size());
                // A fresh adapter is made on every call, so any selection in the previous adapter
                // is dropped and all rows are bound again.
                adapter = new DownloadListAdapter(list, this, downloadManager, getActivity().getApplicationContext());
                layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), RecyclerView.VERTICAL, false);
                listRecycle.setLayoutManager(layoutManager);
                listRecycle.setAdapter(adapter);
                // The position helper supplies the first and last visible positions that the
                // download callbacks use to turn an adapter index into a child view.
                recyclerViewPositionHelper = new RecyclerViewPositionHelper(listRecycle);

                // The listener of an earlier run goes first, so each touch is handled once.
                listRecycle.removeOnItemTouchListener(itemClickListener);
                listRecycle.addOnItemTouchListener(
                        itemClickListener = new RecyclerItemClickListener(getActivity().getApplicationContext(), listRecycle, new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {

                                if (isMultiSelect)

                                    //if multiple selection is enabled then select item on single click
                                    adapter.toggleSelection(position);
                            }

                            @Override
                            public void onItemLongClick(View view, int position) {
                                // The first long press enters selection mode, hides the host
                                // toolbar and starts the action bar once; because mActionMode is
                                // then set, later long presses only toggle their row.
                                if (!isMultiSelect) {
                                    isMultiSelect = true;
                                    ((MainContainer) getActivity()).hideToolbar();

                                    if (mActionMode == null) {
                                        mActionMode = getActivity().startActionMode(mActionModeCallback);
                                    }
                                }

                                adapter.toggleSelection(position);


                            }
                        })
                );

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            noVideoFound.setVisibility(View.VISIBLE);
            noVideoFound.setText("SD CARD NOT FOUND");
        }
    }

    /**
     * Drives the contextual action bar shown during multi-select: its menu offers select-all
     * toggling and bulk delete, and closing it restores the toolbar and clears every selection.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.deletemunu, menu);
            // Stored for the select case, which changes the icon of this menu's select item.
            changemenu = menu;
            return true;
        }

        // called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                // Alternates between selecting every row and flipping every row, swapping the icon
                // each time. With three rows and row 1 selected, the first press runs allselect
                // and rows 0, 1 and 2 end selected; the next press runs Dallselect and all three
                // are cleared. Between the two presses isMultiSelect is false, so single taps do
                // not toggle rows.
                case R.id.select:
                    if (changemenu != null) {
                        MenuItem selectItem = changemenu.findItem(R.id.select);
                        if (selectItem != null) {
                            if (isMultiSelect) {
                                selectItem.setIcon(R.mipmap.ic_dselect_all);
                                isMultiSelect = false;
                                allselect();
                            } else {
                                selectItem.setIcon(R.mipmap.ic_select_all);
                                Dallselect();
                                isMultiSelect = true;
                            }
                        }
                    }

                    return true;
                case R.id.delete:
                    ((MainContainer) getActivity()).showToolbar();

                    // Keys come back in ascending order. Walking from the last key removes the
                    // highest positions first, so the lower positions still to be read keep
                    // pointing at the same rows.
                    SparseBooleanArray selected = adapter.getSelectedIds();

                    for (int i = selected.size() - 1; i >= 0; i--) {
                        if (selected.valueAt(i)) {
                            DownloadTask selecteditem = (DownloadTask) adapter.getItem(selected.keyAt(i));
                            adapter.removeItem(selecteditem);
                            // Each selected task is removed from the adapter, from the manager by
                            // name, and from disk at its save path.
                            downloadManager.deleteFile(selecteditem.getName());
                            File file = new File(selecteditem.getDownloadSavePath());
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                    // Finishing the mode runs onDestroyActionMode, which restores the toolbar and
                    // clears the selection; initData then rebuilds the list from the manager.
                    mode.finish(); // Action picked, so close the CAB
                    initData();
                    return true;
                default:
                    return false;
            }
        }

        // called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ((MainContainer) getActivity()).showToolbar();
            // Cleared so the next long press starts a new action mode and row taps open the
            // context menu again.
            mActionMode = null;
            isMultiSelect = false;
            adapter.removeSelection();
        }
    };

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // A pending download is started when the fragment's menu turns visible while
        // TomblrMain.tumblr_start_downloading is set and the fragment is attached.
        if (TomblrMain.tumblr_start_downloading && menuVisible && isFragmentAttached) {
            if (!isAdded()) {
                return;
            }

            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

                prepareDownload();
            } else {
                Toast toast = Toast.makeText(getActivity(), "Can't Download SD Card not present.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }
        }

    }

    /**
     * Takes the pending request from TomblrMain: every URL in multi_photo_url when downloadall is
     * set, otherwise the single downloaing_url. downloadall is cleared first, and
     * tumblr_start_downloading is cleared as each URL is handled, so the same request does not
     * start again on the next visibility change.
     */
    public void prepareDownload() {
        if (!isAdded()) {
            return;
        }


        if (TomblrMain.tumblr_start_downloading) {
            if (TomblrMain.downloadall) {
                TomblrMain.downloadall = false;
                if (TomblrMain.multi_photo_url != null) {
                    for (int i = 0; i < TomblrMain.multi_photo_url.size(); i++) {

                        String downloadUrl = TomblrMain.multi_photo_url.get(i);
                        TomblrMain.tumblr_start_downloading = false;
                        // The name is derived the way startDownloadingVideosTumbler names new
                        // tasks, with .m3u8 turned into .mp4, so clip.m3u8 becomes clip.mp4 before
                        // the lookup.
                        String file_name = FileUtil.getFileNameByUrl(downloadUrl);
                        if (file_name.contains(".m3u8")) {
                            file_name = file_name.replace(".m3u8", ".mp4");
                        }
                        // A stored task under this name leads to the already-exists dialog instead
                        // of a second download of the same file.
                        DownloadTask task = SqlLiteDownloadProvider.getInstance(DownloadManager.getInstance()).findDownloadTaskById(file_name);

                        if (task == null) {

                            startDownloadingVideosTumbler(downloadUrl);
                            noVideoFound.setVisibility(View.INVISIBLE);
                        } else {
                            showTumblrAlreadyExistDialog(task);

                        }


                    }
                }
            } else {
                String downloadUrl = TomblrMain.downloaing_url;

                String file_name = FileUtil.getFileNameByUrl(downloadUrl);
                if (file_name.contains(".m3u8")) {
                    file_name = file_name.replace(".m3u8", ".mp4");

                }
                System.out.println("File name one : " + file_name);
                // The wheel stays visible until the end of startDownloadingVideosTumbler or until
                // the already-exists dialog opens.
                progress.setVisibility(View.VISIBLE);
                TomblrMain.tumblr_start_downloading = false;
                DownloadTask task = SqlLiteDownloadProvider.getInstance(DownloadManager.getInstance()).findDownloadTaskById(file_name);

                if (task == null) {

                    startDownloadingVideosTumbler(TomblrMain.downloaing_url);
                    noVideoFound.setVisibility(View.INVISIBLE);
                } else {
                    showTumblrAlreadyExistDialog(task);

                }

            }
        }

    }

    /**
     * Picks the message and title from the text after the last dot in the task name: .mp4 counts
     * as video, .gif as gif, anything else as picture. The dialog is not cancelable, so only its
     * exit button closes it.
     */
    private void showTumblrAlreadyExistDialog(DownloadTask tumblr_task) {

        String file_name = tumblr_task.getName();

        String file_extension = file_name.substring(file_name.lastIndexOf("."));

        final String ALERT_MESSAGE;
        String ALERT_TITLE;

        // Stops the wheel that the single-URL path in prepareDownload turned on.
        progress.setVisibility(View.INVISIBLE);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(false);
        if (file_extension.contains(".mp4")) {
            ALERT_MESSAGE = getResources().getString(R.string.message) + "\n\n" + tumblr_task.getName();
            ALERT_TITLE = getResources().getString(R.string.video_already_exist);

        } else if (file_extension.contains(".gif")) {

            ALERT_MESSAGE = getResources().getString(R.string.message_gif) + "\n\n" + tumblr_task.getName();
            ALERT_TITLE = getResources().getString(R.string.gif_already_exist);

        } else {

            ALERT_MESSAGE = getResources().getString(R.string.message_pic) + "\n\n" + tumblr_task.getName();
            ALERT_TITLE = getResources().getString(R.string.pic_already_exist);

        }


        alertDialog.setTitle(ALERT_TITLE);
        alertDialog.setMessage(ALERT_MESSAGE);

        alertDialog.setNegativeButton(getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });

        alertDialog.create().show();
    }

    /**
     * Reconfigures the DownloadManager singleton before every new task. On API 29+ it uses
     * Env.ROOT_DIR2 (Download/tumbload) as the save path. Older versions use the "DEFAULT_PATH"
     * preference and fall back to <external storage>/tumbload. Either folder is created if needed.
     */
    private void initiDownloadmannager() {
        DownloadManager downloadManager = DownloadManager.getInstance();
        DownloadConfig.Builder builder = new DownloadConfig.Builder(getActivity());
        String DEFAULT_DOWNLOAD_PATH = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            File folder = new File(Env.ROOT_DIR2);
            if (!folder.exists()) {
                folder.mkdirs();

            }
            DEFAULT_DOWNLOAD_PATH = Env.ROOT_DIR2;
            System.out.println("android 10 path : + " + DEFAULT_DOWNLOAD_PATH);
        } else {

            SharedPreferences setting = getActivity().getSharedPreferences("PATH", 0);
            DEFAULT_DOWNLOAD_PATH = setting.getString("DEFAULT_PATH", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tumbload");
            System.out.println("newpath : " + DEFAULT_DOWNLOAD_PATH);
            File folder = new File(DEFAULT_DOWNLOAD_PATH);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }


        System.out.println("download path : " + DEFAULT_DOWNLOAD_PATH);
        builder.setDownloadSavePath(DEFAULT_DOWNLOAD_PATH);

        // The manager is limited to three download threads and given a new IDCreator as its task
        // id creator.
        builder.setMaxDownloadThread(3);
        builder.setDownloadTaskIDCreator(new IDCreator());

        // init runs with a freshly built config before each new task, so a changed DEFAULT_PATH
        // preference applies to the next download.
        downloadManager.init(builder.build());
    }


    /**
     * Adds one task for the URL: it checks the network, reconfigures the manager, names the task
     * from the URL, picks its save path by API level, and then hands it to the adapter, which
     * registers it with the manager.
     */
    private void startDownloadingVideosTumbler(String url) {
        if (url == null) {
            return;
        }
        if (!((MainContainer) getActivity()).isNetworkConnected()) {

            // getResources fails when the fragment is not attached, so a fixed English message is
            // used in that case.
            String message = !isAdded() ? "No network connection, please check your connection settings and try again." : getResources().getString(R.string.conndialog_info);

            Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            return;
        }
        Date date = new Date();
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        // Timestamp stored with the task, formatted in the device locale's default date-time
        // style.
        String currentdate = dateFormat.format(date);
        initiDownloadmannager();

        String name = FileUtil.getFileNameByUrl(url);
        if (name.contains(".m3u8")) {
            name = name.replace(".m3u8", ".mp4");
        }
        System.out.println("file tiltle : " + name);

        DownloadTask task = new DownloadTask();
        if (name != null) {
            task.setName(name);
            // The id is the part of the name before the first dot, so clip.mp4 gets the id clip.
            task.setId(name.split("\\.")[0]);
        } else {
            task.setName(name);
            task.setId(name);
        }
        task.setUrl(url);
        task.setCurrentDate(currentdate);
        task.setDownloadFrom("Tumblr");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            File folder = new File(Env.ROOT_DIR2);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            String DEFAULT_DOWNLOAD_PATH = Env.ROOT_DIR2;
            System.out.println("android 10 path : + " + DEFAULT_DOWNLOAD_PATH);
            // On API 29+ the task's save path is the app's internal files directory, not the
            // Download/tumbload folder made above.
            task.setDownloadSavePath(getActivity().getFilesDir().getAbsolutePath());
        } else {
            SharedPreferences setting = getActivity().getSharedPreferences("PATH", 0);
            String newPath = setting.getString("DEFAULT_PATH", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tumbload");
            System.out.println("newpath : " + newPath);
            File folder = new File(newPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            task.setDownloadSavePath(newPath);
        }
        progress.setVisibility(View.INVISIBLE);
        // When no adapter exists yet, initData builds one from the manager first, so the new task
        // has a list to join.
        if (adapter != null) {
            adapter.addItem(task);
        } else {
            initData();
            adapter.addItem(task);
        }
    }

    /**
     * Returns a file extension derived from the resolver's MIME type, such
     * as "mp4" for "video/mp4", not the MIME type itself.
     */
    public static String getExtension(File file, Context context) {
        Uri uri = Uri.fromFile(file);
        ContentResolver resolver = context.getContentResolver();
        String type = resolver.getType(uri);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        return mimeTypeMap.getExtensionFromMimeType(type);
    }


    /**
     * Builds the row menu for the task at globleClickedPosition. The item ids are the keys that
     * onContextItemSelected switches on: 10 resume, 20 pause, 1 delete, 2 details, 3 share, 4
     * rename, and 30 play or open. The third argument sets the order in the menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        DownloadTask task = (DownloadTask) adapter.getItem(globleClickedPosition);
        int status = task.getStatus();

        String resume = getResources().getString(R.string.resume);
        String delete = getResources().getString(R.string.delete);
        String details = getResources().getString(R.string.info);
        String pause = getResources().getString(R.string.pause);
        String rename = getResources().getString(R.string.rename);
        String play = getResources().getString(R.string.play);
        String share = getResources().getString(R.string.share);
        String open = getResources().getString(R.string.open);

        menu.setHeaderTitle(task.getName());
        if (status == DownloadTask.STATUS_PAUSED) {
            menu.add(1, 10, 0, resume);
            menu.add(1, 1, 1, delete);
            menu.add(1, 2, 2, details);
        } else if (status == DownloadTask.STATUS_DOWNLOADING) {
            menu.add(1, 20, 0, pause);
            menu.add(1, 1, 1, delete);

        } else if (status == DownloadTask.STATUS_FAILED) {
            menu.add(1, 10, 0, resume);
            menu.add(1, 4, 1, rename);
            menu.add(1, 1, 2, delete);
            menu.add(1, 2, 3, details);
        } else if (status == DownloadTask.STATUS_COMPLETED) {


            // A completed .mp4 gets Play and any other file gets Open; both use id 30, which opens
            // the file in an external viewer.
            if (task.getName().contains(".mp4")) {
                menu.add(1, 30, 0, play);

            } else {
                menu.add(1, 30, 0, open);
            }
            menu.add(1, 3, 1, share);

            menu.add(1, 4, 2, rename);
            menu.add(1, 1, 3, delete);
            menu.add(1, 2, 4, details);
        } else if (status == 8) {
            menu.add(1, 10, 0, resume);
            menu.add(1, 1, 1, delete);
            menu.add(1, 2, 2, details);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The position comes from the last row tap, because the menu was opened on the whole list
        // rather than on a row.
        int position = globleClickedPosition;
        DownloadTask task = (DownloadTask) adapter.getItem(position);
        // These are the manager and listener the adapter was built with in initData; the listener
        // is this fragment.
        DownloadManager manager = adapter.getDownloadManager();
        DownloadListener listener = adapter.getDownloadListener();


        switch (item.getItemId()) {
            case 10: {
                manager.resumeDownload(task, listener);
                return true;
            }
            case 20: {
                manager.pauseDownload(task, listener);
                return true;
            }
            case 1: {
                // Removes the task from the manager by name, from the list, and from disk at its
                // save path, then rebuilds the list from the manager.
                manager.deleteFile(task.getName());
                adapter.removeItem(task);
                File file = new File(task.getDownloadSavePath());
                if (file.exists()) {
                    file.delete();
                }

                initData();
                return true;
            }
            case 2: {

                displayInfo(position);
                return true;
            }
            case 3: {
                showShareDialog(position);
                return true;
            }
            case 4: {
                renameTitle(position);
                return true;
            }
            // Opens the saved file with ACTION_VIEW while it exists; otherwise offers to remove
            // the stale entry.
            case 30: {

                String downloadSavePathnew = task.getDownloadSavePath();

                File file = new File(downloadSavePathnew);
                if (file.exists()) {
                    Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                    Uri videolink = null;
                    // From API 24 a file URI may not be passed to another app, so the file goes
                    // through the FileProvider with authority package name plus .provider and a
                    // read grant.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        videoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        videolink = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", file);
                    } else {
                        videolink = Uri.fromFile(file);
                    }

                    // The MIME type is chosen from the path text: .mp4 as video, .mp3 as audio,
                    // anything else as image.
                    if (downloadSavePathnew.contains(".mp4")) {
                        System.out.println("contains .mp4 : ");
                        videoIntent.setDataAndType(videolink, "video/*");
                    } else if (downloadSavePathnew.contains(".mp3")) {
                        System.out.println("contains .mp3 : ");
                        videoIntent.setDataAndType(videolink, "audio/*");
                    } else {

                        System.out.println("contains .image : ");
                        videoIntent.setDataAndType(videolink, "image/*");
                    }
                    startActivity(videoIntent);
                } else {
                    displayFileNotFoundDialog(position);

                }

                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Cancellation leaves the row as it is.
     */
    @Override
    public void onDownloadCanceled(DownloadTask task) {
    }

    /*
      call back method after start
     */
    @Override
    public void onDownloadStart(DownloadTask task) {

        // Callbacks can arrive before initData has built the adapter, the layout manager and the
        // position helper.
        if (downloadManager == null || listRecycle == null || adapter == null || layoutManager == null) {
            return;
        }
        // The row is updated only when the manager and the adapter hold the same number of tasks;
        // when they differ, the list is left as it is.
        if (downloadManager.getAllDownloadTask().size() != adapter.getItemCount()) {
            return;
        }
        adapter.notifyDataSetChanged();


        String name = task.getName();
        for (int i = 0; i < adapter.getItemCount(); i++) {


            DownloadTask temp = (DownloadTask) adapter.getItem(i);

            if (temp == null) continue;

            // Rows are matched by name, where the callback task's name must contain the row task's
            // name; the first match ends the loop.
            if (!name.contains(temp.getName())) {
                continue;
            }


            // Only laid-out rows have child views, and children are counted from the first visible
            // position, so with the first visible row at 5 a match at 7 is child 2. A match
            // outside the visible range is skipped.
            int start = recyclerViewPositionHelper.findFirstVisibleItemPosition();
            int end = recyclerViewPositionHelper.findLastVisibleItemPosition();

            if (i < start || i > end) {
                continue;
            }

            View rootView = listRecycle.getChildAt(i - start);


            if (rootView == null) {
                continue;
            }

            TextView duration = rootView.findViewById(R.id.duration);
            if (duration != null) {
                duration.setText("Connecting..");
            }


            break;
        }


    }

    @Override
    public void onDownloadUpdated(DownloadTask task, long finishedSize, long speed) {
        if (listRecycle == null || adapter == null) {
            return;
        }

        String name = task.getName();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            DownloadTask temp = (DownloadTask) adapter.getItem(i);
            if (!name.contains(temp.getName())) {
                continue;
            }


            int start = recyclerViewPositionHelper.findFirstVisibleItemPosition();
            int end = recyclerViewPositionHelper.findLastVisibleItemPosition();

            if (i < start || i > end) {
                continue;
            }

            View rootView = listRecycle.getChildAt(i - start);


            if (rootView == null) {
                continue;
            }

            TextView duration = rootView.findViewById(R.id.duration);
            if (duration != null) {
                duration.setText("Downloading");
            }


            TextView sizeView = rootView.findViewById(R.id.size);
            if (sizeView != null) {
                // Speed is shown in whole KB/s by integer division, so 5000 bytes per second shows
                // 4KB/S; the two sizes use formatFileSize.
                sizeView.setText(speed / 1024 + "KB/S" + "  " + formatFileSize(finishedSize) + "/" + formatFileSize(task.getDownloadTotalSize()));
            }

            ProgressBar pb = rootView.findViewById(R.id.progress_bar);
            if (pb != null) {
                // Percentage from the task's own counters, multiplied as a long before the
                // division: 512 of 2048 bytes gives 51200 / 2048 = 25.
                int rawProgress = (int) ((task.getDownloadFinishedSize() * 100) / task.getDownloadTotalSize());
                pb.setVisibility(View.VISIBLE);
                pb.setProgress(rawProgress);
            }


            break;
        }

    }


    @Override
    public void onDownloadPaused(DownloadTask task) {


        if (listRecycle == null || adapter == null) {
            return;
        }

        String name = task.getName();

        for (int i = 0; i < adapter.getItemCount(); i++) {

            DownloadTask temp = (DownloadTask) adapter.getItem(i);
            if (!name.contains(temp.getName())) {
                continue;
            }

            int start = recyclerViewPositionHelper.findFirstVisibleItemPosition();
            int end = recyclerViewPositionHelper.findLastVisibleItemPosition();

            if (i < start || i > end) {
                continue;
            }

            View rootView = listRecycle.getChildAt(i - start);

            if (rootView == null) {
                continue;
            }

            TextView duration = rootView.findViewById(R.id.duration);
            if (duration != null) {
                duration.setText("Paused");
            }


            TextView sizeView = rootView.findViewById(R.id.size);
            if (sizeView != null) {
                sizeView.setText(formatFileSize(task.getDownloadFinishedSize()) + "/" + formatFileSize(task.getDownloadTotalSize()));
            }

            break;
        }

        // The paused state is stored on the task even when its row is off screen.
        task.setStatus(DownloadTask.STATUS_PAUSED);
    }

    @Override
    public void onDownloadResumed(DownloadTask task) {

        if (listRecycle == null || adapter == null) {
            return;
        }

        String name = task.getName();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            DownloadTask temp = (DownloadTask) adapter.getItem(i);
            if (!name.contains(temp.getName())) {
                continue;
            }


            int start = recyclerViewPositionHelper.findFirstVisibleItemPosition();
            int end = recyclerViewPositionHelper.findLastVisibleItemPosition();

            if (i < start || i > end) {
                continue;
            }

            View rootView = listRecycle.getChildAt(i - start);

            if (rootView == null) {
                continue;
            }

            TextView duration = rootView.findViewById(R.id.duration);
            if (duration != null) {
                duration.setText("Downloading");
            }


            break;
        }

    }

    /*
     download callback
     */
    @Override
    public void onDownloadSuccessed(DownloadTask task) {


        if (listRecycle == null || adapter == null) {

            return;
        }

        String name = task.getName();
        String savepath = task.getDownloadSavePath();
        System.out.println("path : " + savepath);

        for (int i = 0; i < adapter.getItemCount(); i++) {
            DownloadTask temp = (DownloadTask) adapter.getItem(i);
            if (!name.contains(temp.getName())) {
                continue;
            }

            int start = recyclerViewPositionHelper.findFirstVisibleItemPosition();
            int end = recyclerViewPositionHelper.findLastVisibleItemPosition();

            if (i < start || i > end) {
                continue;
            }

            View rootView = listRecycle.getChildAt(i - start);

            if (rootView == null) {
                continue;
            }

            TextView duration = rootView.findViewById(R.id.duration);
            if (duration != null) {
                duration.setText("Completed");
            }

            TextView sizeView = rootView.findViewById(R.id.size);
            if (sizeView != null) {
                sizeView.setText(formatFileSize(task.getDownloadTotalSize()));
            }

            ProgressBar pb = rootView.findViewById(R.id.progress_bar);
            if (pb != null) {
                pb.setVisibility(View.GONE);
            }


            ImageView thmimg = rootView.findViewById(R.id.imageView);
            if (thmimg != null && getActivity() != null) {
                // Memory and disk caching are off so the thumbnail is read from the file just
                // written; the default icon shows if loading fails.
                Glide.with(getActivity()).load(Uri.fromFile(new File(task.getDownloadSavePath()))).error(R.drawable.download_default_icon).fallback(R.drawable.download_default_icon).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(thmimg);
            }

            if (task != null && task.getDownloadSavePath() != null) {
                if (getActivity() != null) {
                    // Asks the media scanner to index the new file so that gallery and player apps
                    // can find it; the completion callback does nothing.
                    MediaScannerConnection.scanFile(getActivity(), new String[]{task.getDownloadSavePath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {

                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                }
            }


            // The callback's task and the list's task are both marked completed, since the name
            // match does not require them to be the same object; the listener is then registered
            // again for the finished task.
            task.setStatus(DownloadTask.STATUS_COMPLETED);
            temp.setStatus(DownloadTask.STATUS_COMPLETED);
            downloadManager.updateDownloadTaskListener(task, this);


            break;
        }

    }


    @Override
    public void onDownloadFailed(DownloadTask task) {


        // Set before the guard, so the failure is recorded on the task even when no list exists.
        task.setStatus(DownloadTask.STATUS_FAILED);
        if (listRecycle == null || adapter == null) {
            return;
        }

        String name = task.getName();

        for (int i = 0; i < adapter.getItemCount(); i++) {
            DownloadTask temp = (DownloadTask) adapter.getItem(i);
            if (!name.contains(temp.getName())) {
                continue;
            }

            int start = recyclerViewPositionHelper.findFirstVisibleItemPosition();
            int end = recyclerViewPositionHelper.findLastVisibleItemPosition();

            if (i < start || i > end) {
                continue;
            }

            View rootView = listRecycle.getChildAt(i - start);


            if (rootView == null) {
                continue;
            }

            TextView duration = rootView.findViewById(R.id.duration);

            if (duration != null) {
                duration.setText("Error!");
            }


            break;
        }


    }

    @Override
    public void onDownloadRetry(DownloadTask task) {
        if (listRecycle == null || adapter == null) {
            return;
        }

        String name = task.getName();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            DownloadTask temp = (DownloadTask) adapter.getItem(i);
            if (!name.contains(temp.getName())) {
                continue;
            }


            int start = recyclerViewPositionHelper.findFirstVisibleItemPosition();
            int end = recyclerViewPositionHelper.findLastVisibleItemPosition();

            if (i < start || i > end) {
                continue;
            }

            View rootView = listRecycle.getChildAt(i - start);


            if (rootView == null) {
                continue;
            }

            TextView duration = rootView.findViewById(R.id.duration);

            if (duration != null) {
                duration.setText("Reconnecting..");
            }

            break;
        }
    }

    /**
     * Holds the task list, the selection map and the manager. Rows are bound from each task's
     * status, progress and thumbnail, and a tap on a row hands its position to the fragment's
     * context menu.
     */
    private class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.DownloadViewHolder> {

        private List<DownloadTask> list;
        private DownloadManager downloadManager;
        private DownloadListener listener;
        private Context context;
        /**
         * Maps adapter positions to true for selected rows; a deselected position is deleted
         * rather than stored as false.
         */
        private SparseBooleanArray mSelectedItemsIds;

        public DownloadListAdapter(List<DownloadTask> list, DownloadListener listener, DownloadManager downloadManager,Context context) {
            this.downloadManager = downloadManager;
            this.listener = listener;
            this.list = list;
            this.context = context;
            mSelectedItemsIds = new SparseBooleanArray();
        }

        public com.caldanor.download.DownloadManager getDownloadManager() {
            return downloadManager;
        }

        public DownloadListener getDownloadListener() {
            return listener;
        }

        /**
         * Removes by object, so a task that is not in the list leaves the list unchanged.
         */
        public void removeItem(DownloadTask selecteditem) {
            try {
                list.remove(selecteditem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * New tasks start with status 1 (Connecting) at position 0, and are then registered with
         * the manager using this fragment as listener. Every row is bound again, so each row's
         * stored position moves down with it.
         */
        public void addItem(DownloadTask item) {
            item.setStatus(DownloadTask.STATUS_CONNECTING);
            try {
                list.add(0, item);
                notifyDataSetChanged();
                getDownloadManager().addDownloadTask(item, getDownloadListener());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Stores or deletes the position and rebinds just that row, so its background changes.
         */
        public void selectView(int position, boolean value) {
            if (value) {
                mSelectedItemsIds.put(position, value);
            } else {
                mSelectedItemsIds.delete(position);
            }
            notifyItemChanged(position);//let the adapter know the data is updated
        }

        public int getSelectedCount() {
            return list.size();
        }

        public void toggleSelection(int position) {
            // get returns false for a missing key, so a row that is not selected becomes selected.
            selectView(position, !mSelectedItemsIds.get(position));
        }

        /**
         * Flips every position from 0 to size - 1: with rows 0 and 2 selected out of three, only
         * row 1 ends selected.
         */
        public void toggleSelectionAll() {
            for (int i = 0; i < list.size(); i++) {
                selectView(i, !mSelectedItemsIds.get(i));
            }
        }

        public SparseBooleanArray getSelectedIds() {
            return mSelectedItemsIds;
        }

        /**
         * A new empty map and a full rebind clear every highlight.
         */
        public void removeSelection() {
            mSelectedItemsIds = new SparseBooleanArray();
            notifyDataSetChanged();
        }


        @Override
        public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.web_downloads_row, parent, false);

            return new DownloadViewHolder(view);


        }

        @Override
        public void onBindViewHolder(DownloadViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            final DownloadTask task = list.get(position);


            //this is where you highlight the selected views
            if (getSelectedIds().get(position)) {

                holder.mainc.setBackgroundResource(R.drawable.bgckicked);
            } else {
                holder.mainc.setBackgroundResource(R.drawable.bg_card);
            }

            // A task whose finished size equals its total is shown as completed and its listener
            // is registered again; otherwise the bar shows the percentage, so 300 of 1200 bytes
            // gives 25.
            if (task.getDownloadFinishedSize() == task.getDownloadTotalSize()) {
                holder.status.setText("Completed");
                holder.progress_bar.setVisibility(View.GONE);
                holder.size.setText(formatFileSize(task.getDownloadTotalSize()));
                task.setStatus(DownloadTask.STATUS_COMPLETED);
                getDownloadManager().updateDownloadTaskListener(task, getDownloadListener());
            } else {
                int rawProgress = (int) ((task.getDownloadFinishedSize() * 100) / task.getDownloadTotalSize());
                holder.progress_bar.setProgress(rawProgress);

            }

            holder.title.setText(task.getName());


            // The status text is set again from the task's status. A completed task is not in the
            // switch, so it keeps the Completed text set above.
            switch (task.getStatus()) {
                case DownloadTask.STATUS_FAILED: {
                    holder.status.setText("Error!");
                    break;
                }
                case DownloadTask.STATUS_DOWNLOADING: {
                    holder.status.setText("Downloading");
                    holder.progress_bar.setVisibility(View.VISIBLE);
                    break;
                }
                case DownloadTask.STATUS_PAUSED: {
                    holder.status.setText("Paused");
                    break;
                }
                case DownloadTask.STATUS_CONNECTING: {
                    holder.status.setText("Connecting..");
                    break;
                }
            }


            String savepath = task.getDownloadSavePath();
            // The thumbnail is loaded through the FileProvider URI of the save path, with caching
            // off so that a changed file shows up anew.
            Uri videolinkthubim = FileProvider.getUriForFile(getActivity().getApplicationContext(), getActivity().getApplicationContext().getPackageName() + ".provider", new File(savepath));
            Glide.with(getActivity()).load(videolinkthubim).error(R.drawable.download_default_icon).fallback(R.drawable.download_default_icon).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(holder.imageView);

            holder.mainc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Row taps open the context menu only outside selection mode. The position is
                    // saved first for the menu handlers, and the list is registered for a context
                    // menu only around this one open call.
                    if (mActionMode == null) {
                        globleClickedPosition = position;
                        registerForContextMenu(listRecycle);
                        getActivity().openContextMenu(listRecycle);
                        unregisterForContextMenu(listRecycle);

                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return list.size() > 0 ? list.size() : 0;
        }

        public Object getItem(int position) {
            return list.size() > 0 ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches the row's views. status is the view with id duration, the same view the download
         * callbacks write their status text into.
         */
        public class DownloadViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            ProgressBar progress_bar;
            TextView title, size, status;

            RelativeLayout maincclick, mainc;

            public DownloadViewHolder(View convertView) {
                super(convertView);
                imageView = convertView.findViewById(R.id.imageView);

                title = convertView.findViewById(R.id.title);
                progress_bar = convertView.findViewById(R.id.progress_bar);
                size = convertView.findViewById(R.id.size);
                status = convertView.findViewById(R.id.duration);
                mainc = convertView.findViewById(R.id.mainc);
                maincclick = convertView.findViewById(R.id.maincclick);


            }


        }
    }

    /**
     * Picks the largest unit whose value is above 1 and prints two decimals in the default locale:
     * 1536 bytes gives kb 1.5 and 1.50 KB, and 5,242,880 bytes gives 5.00 MB. The tests are
     * strict, so exactly 1024 bytes gives kb 1.0 and prints 1024.00 Bytes.
     */
    public String formatFileSize(long size) {
        double kb = size / 1024.0;
        double mb = kb / 1024;
        double gb = mb / 1024;
        double tb = gb / 1024;
        DecimalFormat df = new DecimalFormat("0.00");
        if (tb > 1) {
            return df.format(tb).concat(" TB");
        } else if (gb > 1) {
            return df.format(gb).concat(" GB");
        } else if (mb > 1) {
            return df.format(mb).concat(" MB");
        } else if (kb > 1) {
            return df.format(kb).concat(" KB");
        } else {
            return df.format(size).concat(" Bytes");
        }
    }

    /**
     * Shows an input holding the name without its extension, where the extension is .mp4, .gif or
     * .png when the name contains one and .jpg otherwise. That extension is put back on the new
     * name, so the rename keeps the file type.
     */
    private void renameTitle(final int position) {

        final DownloadTask task = (DownloadTask) adapter.getItem(position);
        String rename = getResources().getString(R.string.rename);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(rename);
        String extension = ".mp4";
        final EditText input = new EditText(getActivity());
        input.setTextColor(Color.BLACK);
        if (task.getName().contains(".mp4")) {
            extension = ".mp4";
        } else {
            if (task.getName().contains(".gif")) {
                extension = ".gif";
            } else if (task.getName().contains(".png")) {
                extension = ".png";
            } else {
                extension = ".jpg";
            }
        }
        input.setText(task.getName().replace(extension, ""));
        input.setSelection(input.length());
        builder.setView(input);
        final String finalExtension = extension;
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String textRename = input.getEditableText().toString();
                String temptextRename = "";

                // One known extension typed by the user is stripped, so it is not doubled when
                // finalExtension is appended.
                if (textRename.contains(".mp4")) {
                    temptextRename = textRename.replace(".mp4", "");
                } else {
                    if (textRename.contains(".gif")) {
                        temptextRename = textRename.replace(".gif", "");
                    } else if (textRename.contains(".png")) {
                        temptextRename = textRename.replace(".png", "");
                    } else {
                        temptextRename = textRename.replace(".jpg", "");
                    }
                }

                String path = task.getDownloadSavePath();
                // The new path keeps the old directory, so /sd/tumbload/cat.gif renamed to dog
                // becomes /sd/tumbload/dog.gif.
                String updateSavePath = path.substring(0, path.lastIndexOf("/") + 1) + temptextRename + finalExtension;
                DownloadManager manager = DownloadManager.getInstance();
                SqlLiteDownloadProvider sqlh = SqlLiteDownloadProvider.getInstance(manager);
                // The database record is updated first, and the file on disk is renamed only when
                // that update succeeds.
                boolean state = sqlh.updateDbName(task.getName(), temptextRename + finalExtension, updateSavePath);
                if (state) {
                    File fromFile = new File(task.getDownloadSavePath());
                    File toFile = new File(updateSavePath);
                    if (fromFile.exists()) {
                        fromFile.renameTo(toFile);// rename file
                    }
                    MediaScannerConnection.scanFile(getActivity(), new String[]{updateSavePath}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {

                                public void onScanCompleted(String path, Uri uri) {
                                    // The scan callback is not bound to the main thread, so the
                                    // list rebuild is posted to the UI thread.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            initData();
                                        }
                                    });
                                }
                            });
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Sends the saved file through a chooser, using a FileProvider URI with a read grant from API
     * 24 and a plain file URI below that.
     */
    private void showShareDialog(int position) {
        DownloadTask rowItem = (DownloadTask) adapter.getItem(position);
        Intent videoIntent = new Intent(Intent.ACTION_SEND);
        Uri videolink = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            videoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            videolink = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", new File(rowItem.getDownloadSavePath()));
        } else {
            videolink = Uri.fromFile(new File(rowItem.getDownloadSavePath()));
        }
        // An .mp4 is shared as video/mp4, anything else (picture or gif) as an image.
        videoIntent.setType(rowItem.getName().contains(".mp4") ? "video/mp4" : "image/*");
        videoIntent.putExtra(Intent.EXTRA_STREAM, videolink);
        startActivity(Intent.createChooser(videoIntent, getResources().getString(R.string.share_video_using)));
    }

    /**
     * Shows the name, the total size and the location; an unfinished task also shows the bytes
     * downloaded so far. The location is the current download folder for the API level, not the
     * task's own path, and it is replaced by the moved-or-deleted text when that folder does not
     * exist.
     */
    private void displayInfo(int position) {

        DownloadTask task = (DownloadTask) adapter.getItem(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String name = task.getName();
        // Sizes here use SI units through humanReadableByteCount, unlike formatFileSize in the
        // rows, so 1,500,000 bytes shows as 1.5 MB here and as 1.43 MB in a row.
        String size = humanReadableByteCount(task.getDownloadTotalSize(), true);
        String downloadSavePath = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            File folder = new File(Env.ROOT_DIR2);
            if (!folder.exists()) {
                folder.mkdirs();

            }
            downloadSavePath = Env.ROOT_DIR2;
        } else {

            SharedPreferences setting = getActivity().getSharedPreferences("PATH", 0);
            downloadSavePath = setting.getString("DEFAULT_PATH", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tumbload");
            System.out.println("newpath : " + downloadSavePath);
            File folder = new File(downloadSavePath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }


        if (downloadSavePath == null) {
            return;
        }
        String file_not_found = getResources().getString(R.string.file_moved_or_deleted);

        // CHECK TO SEE IF FILE EXIST
        File tmpfile = new File(downloadSavePath);
        if (!tmpfile.exists()) {
            downloadSavePath = file_not_found;
        }


        String donload_location = getResources().getString(R.string.donload_location);
        String title = getResources().getString(R.string.title);
        String size1 = getResources().getString(R.string.size);
        String download_so_far = getResources().getString(R.string.download_so_far);

        String movieDetails;
        if (task.getStatus() == DownloadTask.STATUS_COMPLETED) {
            movieDetails = title + "\n" + name + "\n\n" + size1 + size + "\n\n" + donload_location + downloadSavePath;
        } else {
            String downloaded_so_far = humanReadableByteCount(task.getDownloadFinishedSize(), true);
            movieDetails = title + "\n" + name + "\n\n" + size1 + size + "\n\n" + download_so_far + downloaded_so_far + "\n\n" + donload_location + downloadSavePath;
        }
        String details = getResources().getString(R.string.details);
        builder.setTitle(details);
        builder.setMessage(movieDetails);
        builder.create().show();
    }

    /**
     * With si the base is 1000, otherwise 1024 with an i suffix. The exponent is the whole part of
     * the logarithm in that base: 1,500,000 bytes with si gives exponent 2, prefix M and 1.5 MB,
     * and 2048 bytes without si gives 2.0 KiB. Values below the base print as plain bytes, such as
     * 999 B.
     */
    public String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * "Yes" deletes the task's database record by id, which also drops it from the manager, and
     * removes its row. The list is refreshed only when the manager and adapter counts agree.
     */
    private void displayFileNotFoundDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        String dialog_message = getResources().getString(R.string.file_not_found_dialog_message);
        String dialog_title = getResources().getString(R.string.file_not_found_dialog_title);
        String file_not_found_dialog_negative_btn = getResources().getString(R.string.file_not_found_dialog_negative_btn);

        builder.setTitle(dialog_title);
        builder.setMessage(dialog_message);

        builder.setNegativeButton(file_not_found_dialog_negative_btn, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The task is read when Yes is pressed, at the position passed in when the dialog
                // was opened.
                DownloadTask task = (DownloadTask) adapter.getItem(position);
                // Only a successful delete by id removes the row.
                boolean success = SqlLiteDownloadProvider.getInstance(DownloadManager.getInstance()).deleteDownload(task.getId());
                if (success) {
                    if (downloadManager == null || adapter == null) {
                        return;
                    }
                    adapter.removeItem(task);
                    if (downloadManager.getAllDownloadTask().size() != adapter.getItemCount()) {
                        return;
                    }
                    adapter.notifyDataSetChanged();
                }


            }
        });


        builder.create().show();
    }


    /**
     * Selects every row. When any position is selected the map is cleared first, so the toggle
     * that follows turns every position on instead of flipping the selected ones off.
     */
    private void allselect() {
        SparseBooleanArray selected = adapter.getSelectedIds();

        for (int i = (selected.size() - 1); i >= 0; i--) {
            if (selected.valueAt(i)) {
                selected.clear();
                break;
            }
        }

        adapter.toggleSelectionAll();

    }

    /**
     * Flips every row's selection, so right after allselect it deselects them all.
     */
    private void Dallselect() {

        adapter.toggleSelectionAll();


    }

}
