package com.caldanor.tumbload.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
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

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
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
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

/**
 * Fragment and download listener at once: initData passes this instance to DownloadListAdapter,
 * which registers it with every task it adds, so the onDownload* methods below receive that
 * library's progress for the action-mode list.
 */
public class DownListRecycleOne extends Fragment implements DownloadListener {

    /**
     * Made anew by each list rebuild for the current listRecycle; the listener callbacks ask it
     * for the first and last visible positions to turn an adapter index into a child view index.
     */
    RecyclerViewPositionHelper recyclerViewPositionHelper;
    /**
     * Spinner that this class only ever hides: on view binding, in the already-exists dialog and
     * after each download start.
     */
    ProgressWheel progress;
    RecyclerView listRecycle;
    /**
     * Empty-state label, shown when a rebuild finds no items, or with the text SD CARD NOT FOUND
     * when external storage is not mounted; startDownloadingVideosTumblerNew hides it again.
     */
    TextView noVideoFound;   
    /**
     * The download library's singleton, taken in getVisibleViewId; initData reads its task list
     * and the action-mode delete removes files through it.
     */
    DownloadManager downloadManager;
    /**
     * Adapter for the file list. initDataNew replaces it on every rebuild, so any code that keeps
     * a reference must expect a newer instance to be attached.
     */
    DownloadListAdapterNew adapterNew;
    /**
     * The platform download service, fetched in onCreate and fetched again by
     * startExecutingProgress if this reference is null; downloadVideoAndImageAll enqueues into it
     * and the poller queries it.
     */
    android.app.DownloadManager downloadManagerNew;
    /**
     * Set in onAttach and checked by setMenuVisibility, which the host can call before the
     * fragment is attached, while getActivity() is still null.
     */
    boolean isFragmentAttached = false;
    /**
     * Menu of the running action mode, kept so the select item's icon can be swapped between
     * select-all and deselect-all.
     */
    Menu changemenu;
    /**
     * Query made by prepareDownload for each batch and reused by every poll, which only changes
     * its id filter.
     */
    android.app.DownloadManager.Query  downloadQuery;
    /**
     * Non-null while the multi-select action mode is open. Row taps in both adapters open the
     * context menu only while it is null.
     */
    ActionMode mActionMode;
    /**
     * Rows of the file list, newest first after a rebuild. prepareDownload inserts pending beans
     * at index 0, and the poller, updateProgress and DownloadMedia address rows by index into it,
     * so each insert shifts every later index by one.
     */
    ArrayList<Downloandbean> arrdownloandbeans;
    /**
     * True while taps toggle selection in the action-mode list. A long press sets it, the select
     * item flips it, and closing the mode clears it.
     */
    boolean isMultiSelect = false;
    /**
     * Made fresh on each rebuild with vertical orientation; onDownloadStart does nothing while it
     * is still null.
     */
    LinearLayoutManager layoutManager;
    /**
     * The touch listener the last list rebuild added; the next rebuild removes it before adding its
     * own.
     */
    RecyclerItemClickListener touchListener;
    /**
     * Adapter position of the last tapped row. onCreateContextMenu and onContextItemSelected both
     * read it, so the tap handler sets it before it opens the menu.
     */
    int globleClickedPosition;
    /**
     * MediaStore URI found by the scanner for the file being renamed on Android 11 and later;
     * launchernew writes the new display name to it once the user consents.
     */
    Uri globalUri;
    /**
     * MediaStore URI of the file whose delete waits for the user's consent on Android 10. launcher
     * repeats the delete on it once the user grants access.
     */
    Uri deleteUri;
    /**
     * The new name exactly as typed in the rename dialog, before any extension is stripped;
     * launchernew stores this text as the display name.
     */
    String ettext;
    /**
     * Banner view: it loads an ad when procheck reports true and is set to GONE otherwise.
     */
    private AdView mAdView;
    Checkpro procheck;
    ReviewInfo reviewInfo;
    /**
     * Review client, created again with each getVisibleViewId call; review() requests the flow
     * with it and keeps the fetched info in reviewInfo.
     */
    ReviewManager manager;
    /**
     * Result of procheck.checkifpro, read once in onViewCreated to decide whether the banner
     * loads.
     */
    boolean isadShow;
    /**
     * Limits review() to one call per fragment instance: startExecutingProgress sets it before the
     * first review request and never clears it.
     */
    private boolean isInAppRatingCall = false;
    /**
     * Callbacks for the multi-select action mode over DownloadListAdapter: creation inflates the
     * delete and select items, clicks act on the current selection, and destruction restores the
     * toolbar and clears the selection.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(final ActionMode mode, Menu changemenu) {
            mode.getMenuInflater().inflate(R.menu.deletemunu, changemenu);
            // The menu passed here is stored so onActionItemClicked can later swap the select
            // item's icon.
            DownListRecycleOne.this.changemenu = changemenu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {
                case R.id.delete:
                    ((MainContainer) getActivity()).showToolbar();
                    // SparseBooleanArray keeps its keys in ascending order, so walking from the
                    // last index down removes the highest positions first, and the lower keys
                    // still point at the right items after each removal.
                    SparseBooleanArray tempVal = adapter.getSelectedIds();
                    for (int i = (tempVal.size() - 1); i >= 0; i--) {
                        if (tempVal.valueAt(i)) {
                            DownloadTask selecteditem = (DownloadTask) adapter.getItem(tempVal.keyAt(i));
                            adapter.removeItem(selecteditem);
                            // Each selected task is dropped from the adapter, removed from the
                            // library by name, and its saved file is deleted if it exists.
                            downloadManager.deleteFile(selecteditem.getName());
                            final File destintionPath = new File(selecteditem.getDownloadSavePath());
                            if (destintionPath.exists()) {
                                destintionPath.delete();
                            }
                        }
                    }
                    // Finishing the mode runs onDestroyActionMode, which clears the selection on
                    // the old adapter, before initData rebuilds the list from the library's
                    // remaining tasks.
                    mode.finish();
                    initData();
                    break;
                // The select item flips. With isMultiSelect true, allselect clears any selection
                // and then flips every row, so all rows end up selected, and isMultiSelect becomes
                // false. On the next press Dallselect flips every row again, deselecting them all,
                // and isMultiSelect becomes true.
                case R.id.select:
                    if (changemenu != null) {
                        MenuItem changeItem = changemenu.findItem(R.id.select);
                        if (changeItem != null) {
                            if (isMultiSelect) {
                                changeItem.setIcon(R.mipmap.ic_dselect_all);
                                isMultiSelect = false;
                                allselect();
                            } else {
                                changeItem.setIcon(R.mipmap.ic_select_all);
                                Dallselect();
                                isMultiSelect = true;
                            }
                        }
                    }
                    break;
                default:
                    // Unknown items return false so the framework can handle them.
                    return false;

            }

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ((MainContainer) getActivity()).showToolbar();
            // Reset here so that every way the mode ends, by delete or by the user closing it,
            // leaves multi-select off and the selection empty.
            mActionMode = null;
            isMultiSelect = false;
            adapter.removeSelection();

        }
    };

    /**
     * Adapter over the library's DownloadTask list, built by initData; the DownloadListener
     * callbacks and the action mode work on it.
     */
    DownloadListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once when the fragment is created; startExecutingProgress fetches it again if
        // this reference is null.
        downloadManagerNew  = (android.app.DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Stores someInt in the arguments bundle, which the framework keeps when it recreates the
     * fragment, unlike constructor parameters.
     */
    public static DownListRecycleOne newInstance(int someInt) {
        DownListRecycleOne myFragment = new DownListRecycleOne();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container the fragment has no view, and onViewCreated is then not called.
        if (container == null) {
            // no container to attach a view to
            return null;
        }
        View view = inflater.inflate(R.layout.downloadslist, container, false);
        // Binds the views now; onViewCreated binds them again on the same view, which repeats the
        // same lookups.
        getVisibleViewId(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getVisibleViewId(view);
        procheck = new Checkpro();
        // procheck.checkifpro alone decides the banner: true loads an ad, false hides the view.
        isadShow = procheck.checkifpro(getActivity());
        System.out.println("isadShow : "+isadShow);
        if(isadShow)
        {
            setupAdd();
        }else
        {
            mAdView.setVisibility(View.GONE);
        }
        System.out.println("called this time  : ");
        // Default folder Download/tumbload under external storage. It is stored as changed_loc
        // only when no value exists yet, so a location chosen later is kept.
        String pathToDownload = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/tumbload";
        SharedPreferences settings = getActivity().getSharedPreferences("location", Context.MODE_PRIVATE);
        String default_loc = settings.getString("changed_loc", null);
        // Seeding happens before initDataNew, which on Android 10 and later lists the folder named
        // by changed_loc, and before prepareDownload compares changed_loc against this default.
        if (default_loc == null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("changed_loc", pathToDownload);
            editor.commit();
        }
        // Builds the list from the files already in the download folder; pending downloads are
        // added later by prepareDownload.
        initDataNew();
    }

    /**
     * Looks up the list, banner, empty label and spinner in the inflated layout, hides the
     * spinner, and takes the review client and the library's DownloadManager singleton.
     */
    private void getVisibleViewId(View view) {
        manager = ReviewManagerFactory.create(getActivity());
        listRecycle = view.findViewById(R.id.listdownload);
        mAdView = view.findViewById(R.id.adView);
        noVideoFound = view.findViewById(R.id.no_video_found);
        progress = view.findViewById(R.id.progressBar);
        progress.setVisibility(View.INVISIBLE);
        downloadManager = DownloadManager.getInstance();
    }

    /**
     * Loads one banner ad with a default request.
     */
    private void setupAdd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the mobile ads SDK; the completion callback is empty, so nothing waits on it.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        // Stops before language and options-menu setup if the fragment is no longer added to its
        // activity.
        if (!isAdded()) {
            return;
        }
        Utils.langInit(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isFragmentAttached = true;
    }

    /* loads all download tasks and builds the list adapter */
    private void initData() {
        // Runs only with external storage mounted. Every call makes a new DownloadListAdapter,
        // layout manager and position helper, so row views and selections from before are
        // discarded.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                List<DownloadTask> tasks = downloadManager.getAllDownloadTask();
                // An empty task list shows the empty label but still builds the adapter, so later
                // addItem calls have a list to insert into.
                if (tasks.size() <= 0) {
                    noVideoFound.setVisibility(View.VISIBLE);
                }
                System.out.println("size of video list  : " + tasks.size());
                adapter = new DownloadListAdapter(tasks, this, this.downloadManager,
                        getActivity().getApplicationContext());
                layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                listRecycle.setLayoutManager(layoutManager);
                listRecycle.setAdapter(adapter);
                recyclerViewPositionHelper = new RecyclerViewPositionHelper(listRecycle);
                // touchListener is shared with initDataNew, so whichever rebuild ran last owns the
                // list's taps.
                listRecycle.removeOnItemTouchListener(touchListener);
                listRecycle.addOnItemTouchListener(touchListener =
                        new RecyclerItemClickListener(getActivity().getApplicationContext(), listRecycle, new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                if (isMultiSelect)
                                    // in multi-select mode a tap toggles the item
                                    adapter.toggleSelection(position);
                            }

                            @Override
                            public void onItemLongClick(View view, int position) {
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
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        } else {
            // Without mounted storage the label shows the storage message and no adapter is built.
            noVideoFound.setVisibility(View.VISIBLE);
            noVideoFound.setText("SD CARD NOT FOUND");
        }
    }

    /* starts pending downloads once the page becomes visible */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // All three must hold: the flag marks queued work, menuVisible means this page is now the
        // shown one, and isFragmentAttached keeps getActivity() from being used before attachment.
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
     * Consumes the pending request held in TomblrMain's static fields. tumblr_start_downloading,
     * and downloadall in batch mode, are cleared before any work starts, so a second visibility
     * change cannot start the same downloads again.
     */
    public void prepareDownload() {
        if (!isAdded()) {
            return;
        }
        if (TomblrMain.tumblr_start_downloading) {
            TomblrMain.tumblr_start_downloading = false;
            // A new query is made for this batch; startExecutingProgress only sets its id filter
            // for each poll.
            downloadQuery = new android.app.DownloadManager.Query();
            if (TomblrMain.downloadall) {
                TomblrMain.downloadall = false;
                // Batch mode: every URL in TomblrMain.multi_photo_url gets a pending bean at the
                // head of arrdownloandbeans.
                if (TomblrMain.multi_photo_url != null) {
                    List<Integer> pos = new ArrayList<>();
                    String pathToDownload = null  ;
                    String storagePath = null;
                    for (int i = 0; i < TomblrMain.multi_photo_url.size(); i++) {
                        String currentuRL = TomblrMain.multi_photo_url.get(i);
                        String fileName = FileUtil.getFileNameByUrl(currentuRL);
                        Downloandbean bean = new Downloandbean();
                        bean.setUrl(currentuRL);
                        bean.setIsdownloaded(false);
                        bean.setTitle(fileName);
                        // A name containing .mp4 is treated as a video; any other name, gifs
                        // included, as an image.
                        if (fileName.contains(".mp4")) {
                            bean.setVideo(true);
                        } else if (!fileName.contains(".mp4")) {
                            bean.setVideo(false);
                        }
                        // Each bean goes to index 0. With three URLs, the bean for URL 0 ends at
                        // index 2, URL 1 at index 1 and URL 2 at index 0, and DownloadMedia is
                        // given that final index, multi_photo_url.size() - 1 - i.
                        arrdownloandbeans.add(0, bean);
                        adapterNew.notifyDataSetChanged();
                        SharedPreferences settings = getActivity().getSharedPreferences("location", Context.MODE_PRIVATE);
                         pathToDownload = settings.getString("changed_loc", null);
                         storagePath = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS+"/tumbload";
                        System.out.println("pathToDownload : "+pathToDownload);
                        System.out.println("pathToDownload : lkljl"+storagePath);
                        // When the stored location equals the default Download/tumbload folder,
                        // ignoring case, the system download service is used and the index is
                        // queued for polling. Any other location goes through DownloadMedia and
                        // the persisted document tree.
                        if (pathToDownload!=null && storagePath!=null && pathToDownload.equalsIgnoreCase(storagePath))
                        {
                            System.out.println("pathToDownload : innnnnn"+storagePath);
                            startDownloadingVideosTumblerNew(bean, i);
                            pos.add(i);
                        }else
                        {
                            // Started on the thread pool so several files download in parallel
                            // instead of one after another on AsyncTask's default serial executor.
                            new DownloadMedia(TomblrMain.multi_photo_url.size() - 1 - i, bean).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bean.getUrl(), fileName);
                        }
                    }
                    // Polling starts once after the loop, from the first queued entry. The last
                    // values of pathToDownload and storagePath decide this, and they are the same
                    // in every iteration.
                    if (pathToDownload!=null && storagePath!=null && pathToDownload.equalsIgnoreCase(storagePath))
                    startExecutingProgress(pos, 0);
                }
            } else {
                // Single mode: the URL in TomblrMain.downloaing_url gets one pending bean at index
                // 0, and that index is the one polled.
                if (TomblrMain.downloaing_url != null) {
                    List<Integer> pos = new ArrayList<>();
                    String fileName = FileUtil.getFileNameByUrl(TomblrMain.downloaing_url);
                    System.out.println("fileName : " + fileName);
                    Downloandbean bean = new Downloandbean();
                    bean.setUrl(TomblrMain.downloaing_url);
                    bean.setIsdownloaded(false);
                    bean.setTitle(fileName);
                    if (fileName.contains(".mp4")) {
                        bean.setVideo(true);
                    } else {
                        bean.setVideo(false);
                    }
                    arrdownloandbeans.add(0, bean);
                    pos.add(0);
                    if (adapterNew != null) {
                        adapterNew.notifyDataSetChanged();
                    }
                    String pathToDownload = null ;
                    SharedPreferences settings = getActivity().getSharedPreferences("location", Context.MODE_PRIVATE);
                    pathToDownload = settings.getString("changed_loc", null);
                    String storagePath = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS+"/tumbload";
                    System.out.println("pathToDownload : "+pathToDownload);
                    System.out.println("pathToDownload : lkljl"+storagePath);
                    if (pathToDownload!=null && storagePath!=null && pathToDownload.equalsIgnoreCase(storagePath))
                    {
                        System.out.println("pathToDownload : innnnnn"+storagePath);
                        startDownloadingVideosTumblerNew(bean, 0);
                        startExecutingProgress(pos, 0);
                    }else
                    {
                        // The row index passed is 0, matching where the bean was just inserted.
                        new DownloadMedia(0, bean).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bean.getUrl(), fileName);
                    }

                    // Cleared so the same URL is not queued again on the next visibility change.
                    TomblrMain.downloaing_url = null;
                }
            }
        }
    }

    /**
     * Tells the user that a task's file already exists, choosing the video, gif or picture wording
     * from its extension. The name must contain a dot, or substring(-1) throws.
     */
    private void showTumblrAlreadyExistDialog(DownloadTask task) {
        String extension = task.getName();
        // The extension runs from the last dot: clip.v2.mp4 gives .mp4.
        extension = extension.substring(extension.lastIndexOf("."));
        progress.setVisibility(View.INVISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so only the Exit button closes it.
        builder.setCancelable(false);
        String msg = "";
        String title = "";
        if (extension.contains(".mp4")) {
            msg = getResources().getString(R.string.message) + "\n\n" + task.getName();
            title = getResources().getString(R.string.video_already_exist);
        } else if (extension.contains(".gif")) {
            msg = getResources().getString(R.string.message_gif) + "\n\n" + task.getName();
            title = getResources().getString(R.string.gif_already_exist);
        } else {
            msg = getResources().getString(R.string.message_pic) + "\n\n" + task.getName();
            title = getResources().getString(R.string.pic_already_exist);
        }
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setNegativeButton(getResources().getString(R.string.exit),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Configures the library DownloadManager singleton before startDownloadingVideosTumbler adds a
     * task: the save folder, at most three parallel downloads, and IDCreator for task ids. init is
     * called again on every such download start with the current folder.
     */
    private void initiDownloadmannager() {
        DownloadManager downloadManager = DownloadManager.getInstance();
        DownloadConfig.Builder builder = new DownloadConfig.Builder(getActivity());
        String storagepath = null;

        // From Android 10 the save folder is changed_loc. The string form of a newly inserted
        // MediaStore Downloads URI is used only as the fallback when that preference is missing.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

            ContentResolver contentResolver = getActivity().getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS+"/tumbload");
            Uri fileUri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            String imgurl = String.valueOf(fileUri);
            String value="";
            SharedPreferences settings = getActivity().getSharedPreferences("location", Context.MODE_PRIVATE);

            value = settings.getString("changed_loc",imgurl);
           storagepath =value;
            File file = new File(storagepath);
            if (!file.exists()) {
                file.mkdirs();
            }
            System.out.println("android 10 path 2: + " + storagepath);

        } else {
            // Up to Android 9 the folder is the PATH preference DEFAULT_PATH, by default tumbload
            // at the root of external storage, and it is created if missing.
            SharedPreferences shared = getActivity().getSharedPreferences("PATH", Context.MODE_PRIVATE);
            String defaultpath = shared.getString("DEFAULT_PATH", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tumbload");
            System.out.println("newpath : " + defaultpath);
            storagepath = defaultpath;
            File file = new File(storagepath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        System.out.println("download path : " + storagepath);
        builder.setDownloadSavePath(storagepath);
        builder.setMaxDownloadThread(3);
        builder.setDownloadTaskIDCreator(new IDCreator());

        downloadManager.init(builder.build());

    }

    /*download file from given url*/
    private void startDownloadingVideosTumbler(String downloadString) {
        if (downloadString == null) {
            return;
        }
        // Without a network, a toast is shown and nothing is added. The fixed English text is used
        // when the fragment isn't added, because getResources() needs an attached fragment.
        if (!((MainContainer) getActivity()).isNetworkConnected()) {
            String msg = "";
            if (!isAdded()) {
                msg = "No network connection, please check your connection settings and try again.";
            } else {
                msg = getResources().getString(R.string.conndialog_info);
            }
            Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            return;
        }
        // The start time is formatted in the device's default date-time style and stored on the
        // task.
        String completed_Date = null;
        Date date = new Date();
        DateFormat df = DateFormat.getDateTimeInstance();
        completed_Date = df.format(date);
        initiDownloadmannager();
        String fileName = FileUtil.getFileNameByUrl(downloadString);
        // Names ending in .m3u8 are saved with .mp4 instead: index.m3u8 becomes index.mp4.
        if (fileName.contains(".m3u8")) {
            fileName = fileName.replace(".m3u8", ".mp4");
        }
        System.out.println("file tiltle : " + fileName);

        DownloadTask task = new DownloadTask();
        if (fileName != null) {
            task.setName(fileName);
            // The id is the name up to its first dot: clip.final.mp4 gives clip.
            task.setId(fileName.split("\\.")[0]);
        } else {
            task.setName(fileName);
            task.setId(fileName);
        }
        task.setUrl(downloadString);
        task.setCurrentDate(completed_Date);
        task.setDownloadFrom("Tumblr");
        // On Android 10 and later the task's own save path is an empty string; below that it is
        // the DEFAULT_PATH folder, created if missing.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            ContentResolver contentResolver = getActivity().getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS+"/tumbload");
            Uri fileUri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            String imgurl = String.valueOf(fileUri);
            SharedPreferences settings = getActivity().getSharedPreferences("location", Context.MODE_PRIVATE);

            settings.getString("changed_loc",imgurl);
            System.out.println("newPath : " + imgurl);
            System.out.println("newPath : " + fileUri);
            File file = new File(imgurl);
            if (!file.exists()) {
                file.mkdirs();
            }
            System.out.println("android 10 path : 3+ " + "");
            task.setDownloadSavePath("");

        } else {
            SharedPreferences shared = getActivity().getSharedPreferences("PATH", Context.MODE_PRIVATE);
            String defaultpath = shared.getString("DEFAULT_PATH", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tumbload");
            System.out.println("newpath : " + defaultpath);
            String path = defaultpath;
            File file = new File(defaultpath);
            if (!file.exists()) {
                file.mkdirs();
            }
            task.setDownloadSavePath(path);
        }

        progress.setVisibility(View.INVISIBLE);
        // If no adapter exists yet, initData first builds one from the library's tasks. addItem
        // then inserts the task at the top and registers it with this fragment as its listener.
        if (adapter != null) {
            adapter.addItem(task);
        } else {
            initData();
            adapter.addItem(task);
        }
    }

    /**
     * Returns a file extension: the resolver's MIME type for the file URI is
     * mapped back, so video/mp4 gives mp4.
     */
    public static String getExtension(File file, Context context)    {
        Uri uri = Uri.fromFile(file);
        ContentResolver cR = context.getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(cR.getType(uri));
    }

    /**
     * Builds the row menu for globleClickedPosition, titled with the file name. The item ids are
     * what onContextItemSelected switches on: 30 play or open, 3 share, 4 rename, 1 delete, 2
     * info.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        Downloandbean task = (Downloandbean) adapterNew.getItem(globleClickedPosition);
        String resume = getResources().getString(R.string.resume);
        String delete = getResources().getString(R.string.delete);
        String info = getResources().getString(R.string.info);
        String pause = getResources().getString(R.string.pause);
        String rename = getResources().getString(R.string.rename);
        String play = getResources().getString(R.string.play);
        String share = getResources().getString(R.string.share);
        String open = getResources().getString(R.string.open);

        String name = task.getTitle();
        menu.setHeaderTitle(name);
        // Names containing .mp4 get Play and any other name gets Open; both use id 30.
        if (name.contains(".mp4")) {
            menu.add(1, 30, 0, play);
        }else
        {
            menu.add(1, 30, 0, open);
        }
        menu.add(1, 3, 1, share);

        menu.add(1, 4, 2, rename);
        menu.add(1, 1, 3, delete);
        menu.add(1, 2, 4, info);


    }

    /**
     * Every action works on the bean at globleClickedPosition, read once at the start.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
         int index = globleClickedPosition;
         final Downloandbean task = (Downloandbean) adapterNew.getItem(index);
         switch (item.getItemId()) {
            // Delete: the media scanner is asked for the file's MediaStore URI, because deletion
            // goes through the content resolver and not the file path. delete receives launcher so
            // that a consent request can return to it.
            case 1: {
                System.out.println("Path : "+task.getDownloadedPath());
                 Uri originalUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider",
                         new File(task.getDownloadedPath()));
                 System.out.println("Path : "+originalUri);
                 MediaScannerConnection.scanFile(getActivity(),
                         new String[]{task.getDownloadedPath()}, new String[]{"vidoe/*"},
                         new MediaScannerConnection.OnScanCompletedListener() {
                             public void onScanCompleted(String path, final Uri uri1) {
                                 // When the scan yields no URI, nothing is deleted and the row
                                 // stays.
                                 if (uri1 != null) {
                                     delete(launcher, uri1, task);
                                     System.out.println("result uri : "+uri1.toString());
                                 }
                             }
                         });
                 break;
            }
            case 2: {
                displayInfo(index);
                break;
            }
            case 3: {
                showShareDialog(index);
                break;

            }
            case 4: {
                renameTitle(index);
                break;

            }

            // Open or play: a missing file shows a toast and then the dialog offering to drop the
            // row.
            case 30: {
                File file = new File(task.getDownloadedPath());
                if (file.exists()) {
                    Intent playVideoIntent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.fromFile(file);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        playVideoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(
                                getActivity(),
                                getActivity().getApplicationContext().getPackageName()
                                        + ".provider", file);

                    }
                    // The MIME type comes from the path: .mp4 is video, .mp3 is audio, and
                    // anything else is an image.
                    if (task.getDownloadedPath().contains(".mp4")) {
                        System.out.println("contains .mp4 : ");
                        playVideoIntent.setDataAndType(uri, "video/*");
                    }else if (task.getDownloadedPath().contains(".mp3")) {
                        System.out.println("contains .mp3 : ");
                        playVideoIntent.setDataAndType(uri, "audio/*");

                    } else{
                        System.out.println("contains .image : ");
                        playVideoIntent.setDataAndType(uri, "image/*");
                    }
                    startActivity(playVideoIntent);
                } else {
                    if (getActivity() != null) {
                        // Menu callbacks arrive on the UI thread, so runOnUiThread shows this
                        // toast at once, before the dialog below.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.file_not_found_dialog_title), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    displayFileNotFoundDialog(index);
                }
                break;
            }
            default:
                return false;
        }
        return true;

    }

    /**
     * Both launchers are field initialisers because registerForActivityResult must be called
     * before the fragment reaches STARTED. This one receives the delete consent from delete() and
     * rebuilds the list when the user approves. From Android 11 the system has then deleted the
     * file; on Android 10 the consent only grants access, so the delete is repeated here.
     */
    private final ActivityResultLauncher<IntentSenderRequest> launcher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            System.out.println("result :" + result.getData());
            if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                getActivity().getContentResolver().delete(deleteUri, null, null);
            }
            // The notify is followed by a full rescan of the folder, so the deleted file is gone
            // from the rebuilt list.
            adapterNew.notifyDataSetChanged();
            initDataNew();
        }
    });
    /**
     * Receives the consent raised when a rename hits RecoverableSecurityException. On approval it
     * writes ettext as the display name of globalUri on Android 11 and later, then rebuilds the
     * list on the UI thread.
     */
    private final ActivityResultLauncher<IntentSenderRequest> launchernew = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> {
        System.out.println("launchernew : ");
        if (result.getResultCode() == Activity.RESULT_OK) {
            System.out.println("launchernew : in"+result.getData());
            ContentResolver contentResolver = getActivity().getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, ettext );
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                contentResolver.update(globalUri,values,  null);
             }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapterNew.notifyDataSetChanged();
                    initDataNew();
                }
            });

        }
    });

    /**
     * Shows Connecting.. on the task's row if that row is on screen. It does nothing unless the
     * list, adapter and layout manager exist and the adapter has exactly as many rows as the
     * library has tasks.
     */
    @Override
    public void onDownloadStart(DownloadTask task) {
        if (downloadManager == null || listRecycle == null || adapter == null ||
                layoutManager == null || !(downloadManager.getAllDownloadTask().size() == adapter.getItemCount())) {
            return;
        }
        adapter.notifyDataSetChanged();
        String taskName = task.getName();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            DownloadTask itemTask = (DownloadTask) adapter.getItem(i);
            // A row matches when the callback task's name contains the row task's name.
            if (itemTask != null && taskName.contains(itemTask.getName())) {
                int firstVisibleItem = recyclerViewPositionHelper.findFirstVisibleItemPosition();
                int lastVisibleItem = recyclerViewPositionHelper.findLastVisibleItemPosition();
                // Only visible rows are written: with first visible position 3, row 5 is child 2
                // of the list. Offscreen rows are left as they are.
                if (i >= firstVisibleItem && i <= lastVisibleItem) {
                    View convertView = listRecycle.getChildAt(i - firstVisibleItem);

                    if (convertView != null) {
                        TextView status = convertView.findViewById(R.id.duration);

                        if (status != null) {
                            status.setText("Connecting..");
                        }
                        // Returns after the first visible match.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Writes the Downloading label, speed, sizes and percentage into the task's visible row.
     */
    @Override
    public void onDownloadUpdated(DownloadTask task, long downloadSize, long downloadPerSize) {
        if (listRecycle == null || adapter == null) {
            return;
        }
        String taskName = task.getName();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (taskName.contains(((DownloadTask) adapter.getItem(i)).getName())) {
                int firstVisibleItem = recyclerViewPositionHelper.findFirstVisibleItemPosition();
                int lastVisibleItem = recyclerViewPositionHelper.findLastVisibleItemPosition();
                if (i >= firstVisibleItem && i <= lastVisibleItem) {
                    View convertView = listRecycle.getChildAt(i - firstVisibleItem);
                    if (convertView != null) {
                        TextView status = convertView.findViewById(R.id.duration);

                        if (status != null) {
                            status.setText("Downloading");
                        }
                        TextView size = convertView.findViewById(R.id.size);
                        if (size != null) {
                            // downloadPerSize is shown in whole KB/S, e.g. 153,600 gives 150KB/S;
                            // both sizes go through formatFileSize.
                            size.setText(downloadPerSize / (1024L) + "KB/S  " + formatFileSize(downloadSize) + "/" + formatFileSize(task.getDownloadTotalSize()));
                        }
                        ProgressBar progressBar = convertView.findViewById(R.id.progress_bar);
                        if (progressBar != null) {
                            // Percentage of finished over total: 512,000 of 2,048,000 bytes gives
                            // 25. The multiply happens in long before the int cast.
                            int progress = (int) (task.getDownloadFinishedSize() * 100 / task.getDownloadTotalSize());
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setProgress(progress);
                        }
                        // Stops at the first visible match; a matching row that is offscreen lets
                        // the loop go on.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Cancellation changes nothing on screen.
     */
    @Override
    public void onDownloadCanceled(DownloadTask task) {
    }

    /**
     * Shows Paused and finished/total sizes on the task's visible row. The paused status is set
     * after the row update, and not at all when the list or adapter is missing.
     */
    @Override
    public void onDownloadPaused(DownloadTask task) {
        if (listRecycle == null || adapter == null) {
            return;
        }
        String taskName = task.getName();
        for (int i = 0; i < adapter.getItemCount(); i++) {

            if (taskName.contains(((DownloadTask) adapter.getItem(i)).getName())) {
                int firstVisibleItem = recyclerViewPositionHelper.findFirstVisibleItemPosition();
                int lastVisibleItem = recyclerViewPositionHelper.findLastVisibleItemPosition();
                if (i >= firstVisibleItem && i <= lastVisibleItem) {
                    View convertView = listRecycle.getChildAt(i - firstVisibleItem);
                    if (convertView != null) {
                        TextView status = convertView.findViewById(R.id.duration);

                        if (status != null) {
                            status.setText("Paused");
                        }

                        TextView size = convertView.findViewById(R.id.size);
                        if (size != null) {
                            size.setText(formatFileSize(task.getDownloadFinishedSize()) + "/" + formatFileSize(task.getDownloadTotalSize()));
                        }

                        break;
                    }
                }
            }
        }
        // paused
        task.setStatus(DownloadTask.STATUS_PAUSED);
    }

    /**
     * Shows Downloading again on the resumed task's visible row; the task's status is not changed
     * here.
     */
    @Override
    public void onDownloadResumed(DownloadTask task) {
        if (listRecycle == null || adapter == null) {
            return;
        }
        String taskName = task.getName();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            DownloadTask itemTask = (DownloadTask) adapter.getItem(i);
            if (taskName.contains(itemTask.getName())) {
                int firstVisibleItem = recyclerViewPositionHelper.findFirstVisibleItemPosition();
                int lastVisibleItem = recyclerViewPositionHelper.findLastVisibleItemPosition();
                if (i >= firstVisibleItem && i <= lastVisibleItem) {
                    View convertView = listRecycle.getChildAt(i - firstVisibleItem);
                    if (convertView != null) {
                        TextView status = convertView.findViewById(R.id.duration);

                        if (status != null) {
                            status.setText("Downloading");
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Completes the visible row: label, total size, hidden bar, and a thumbnail loaded from the
     * saved file with Glide's disk and memory caches off, so the file just written is read instead
     * of an earlier cached image.
     */
    @Override
    public void onDownloadSuccessed(DownloadTask task) {
        if (listRecycle == null || adapter == null) {
            return;
        }
        String taskName = task.getName();
        String path = task.getDownloadSavePath();
        System.out.println("path : "+path);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            DownloadTask itemTask = (DownloadTask) adapter.getItem(i);
            if (taskName.contains(itemTask.getName())) {
                int firstVisibleItem = recyclerViewPositionHelper.findFirstVisibleItemPosition();
                int lastVisibleItem = recyclerViewPositionHelper.findLastVisibleItemPosition();
                if (i >= firstVisibleItem && i <= lastVisibleItem) {
                    View convertView = listRecycle.getChildAt(i - firstVisibleItem);
                    if (convertView != null) {
                        TextView status = convertView.findViewById(R.id.duration);
                        if (status != null) {
                            status.setText("Completed");
                        }
                        TextView statusSize = convertView.findViewById(R.id.size);
                        if (statusSize != null) {
                            statusSize.setText(formatFileSize(task.getDownloadTotalSize()));
                        }
                        ProgressBar progressBar = convertView.findViewById(R.id.progress_bar);
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        ImageView imgView = convertView.findViewById(R.id.imageView);
                        if (imgView != null && getActivity() != null) {
                            Glide.with(getActivity())
                                    .load(Uri.fromFile(new File(task.getDownloadSavePath())))
                                    .error(R.drawable.download_default_icon)
                                    .fallback(R.drawable.download_default_icon)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                                    .into(imgView);
                        }
                        // The finished file is passed to the media scanner so the media store
                        // indexes it; the scan result is not used.
                        if (task != null && task.getDownloadSavePath() != null && getActivity() != null) {
                            MediaScannerConnection.scanFile(getActivity(),
                                    new String[]{task.getDownloadSavePath()}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {
                                        }
                                    });
                        }
                        // completed
                        task.setStatus(DownloadTask.STATUS_COMPLETED);
                        // The adapter's row object is marked too, since it is found by name and
                        // can be a different instance from the callback's task.
                        // updateDownloadTaskListener then registers this fragment for it again.
                        // When the row is offscreen, neither task is marked here.
                        itemTask.setStatus(DownloadTask.STATUS_COMPLETED);
                        downloadManager.updateDownloadTaskListener(task, this);
                        break;
                    }
                }
            }
        }

    }

    /**
     * The failed status is set before the list checks, so it is recorded even without a list; the
     * row then shows Error! if it is visible.
     */
    @Override
    public void onDownloadFailed(DownloadTask task) {
        // failed
        task.setStatus(DownloadTask.STATUS_FAILED);
        if (listRecycle == null || adapter == null) {
            return;
        }
        String taskName = task.getName();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            DownloadTask itemTask = (DownloadTask) adapter.getItem(i);
            if (taskName.contains(itemTask.getName())) {
                int firstVisibleItem = recyclerViewPositionHelper.findFirstVisibleItemPosition();
                int lastVisibleItem = recyclerViewPositionHelper.findLastVisibleItemPosition();
                if (i >= firstVisibleItem && i <= lastVisibleItem) {
                    View convertView = listRecycle.getChildAt(i - firstVisibleItem);
                    if (convertView != null) {
                        TextView status = convertView.findViewById(R.id.duration);
                        if (status != null) {
                            status.setText("Error!");
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Shows Reconnecting.. on the task's visible row; the task's status is not changed.
     */
    @Override
    public void onDownloadRetry(DownloadTask task) {
        if (listRecycle == null || adapter == null) {
            return;
        }
        String taskName = task.getName();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            DownloadTask itemTask = (DownloadTask) adapter.getItem(i);
            if (taskName.contains(itemTask.getName())) {
                int firstVisibleItem = recyclerViewPositionHelper.findFirstVisibleItemPosition();
                int lastVisibleItem = recyclerViewPositionHelper.findLastVisibleItemPosition();
                if (i >= firstVisibleItem && i <= lastVisibleItem) {
                    View convertView = listRecycle.getChildAt(i - firstVisibleItem);
                    if (convertView != null) {
                        TextView status = convertView.findViewById(R.id.duration);
                        if (status != null) {
                            status.setText("Reconnecting..");
                        }
                        break;
                    }
                }
            }
        }
    }


    /**
     * Picks the largest unit whose value is above 1, dividing by 1024 at each step, and prints two
     * decimals in the default locale: 1,572,864 bytes gives 1.50 MB. The test is strictly greater,
     * so exactly 1,024 bytes shows as 1024.00 Bytes, and 0 as 0.00 Bytes.
     */
    public String formatFileSize(long size) {


        double rawSize = size / 1024.0;// kb

        double rawSize1 = rawSize / 1024.0;// mb
        double rawSize2 = rawSize1 / 1024.0;// gb
        double rawSize3 = rawSize2 / 1024.0;// Tb
        DecimalFormat df = new DecimalFormat("0.00");

        if (rawSize3 > 1) {
            return df.format(rawSize3).concat(" TB");
        } else if (rawSize2 > 1) {
            return df.format(rawSize2).concat(" GB");
        } else if (rawSize1 > 1) {
            return df.format(rawSize1).concat(" MB");
        } else if (rawSize > 1) {
            return df.format(rawSize).concat(" KB");
        } else {
            return df.format((double) size).concat(" Bytes");
        }
    }

    /**
     * Asks for a new name for the bean at index, with the current title prefilled minus its
     * extension.
     */
    private void renameTitle(int index) {
       final Downloandbean task = (Downloandbean) adapterNew.getItem(index);
        String rename = getResources().getString(R.string.rename);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(rename);

        final EditText input = new EditText(getActivity());
        input.setTextColor(Color.BLACK);
        // The extension kept through the rename comes from the title: .mp4, .gif or .png when
        // present, otherwise .jpg.
        String extension = ".mp4";
        if (!task.getTitle().contains(".mp4"))
        {
            if (task.getTitle().contains(".gif")) {
                extension = ".gif";
            }else if (task.getTitle().contains(".png"))
            {
                extension = ".png";
            }else
            {
                extension = ".jpg";
            }
        }


        input.setText(task.getTitle().replace(extension, ""));
        input.setSelection(input.length());
        dialog.setView(input);
        final String finalExtension = extension;
        dialog.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String newName = input.getEditableText().toString();
                        // An empty entry does nothing.
                        if (newName != null && newName.length() > 0) {
                            ettext = newName;
                            // At most one typed extension is stripped, checked in the order .mp4,
                            // .gif, .png, .jpg; finalExtension from the old title is appended
                            // afterwards.
                            if (newName.contains(".mp4"))
                                newName = newName.replace(".mp4", "");
                            else if (newName.contains(".gif"))
                                newName = newName.replace(".gif", "");
                            else if (newName.contains(".png")) {
                                newName = newName.replace(".png", "");
                            } else {
                                newName = newName.replace(".jpg", "");
                            }
                            String path = task.getDownloadedPath();
                            System.out.println("Path : rename >> "+path);
                            // The new path keeps the old folder: /x/cat.gif renamed to dog gives
                            // /x/dog.gif.
                            String newPath = path.substring(0,
                                    path.lastIndexOf("/") + 1) + newName + finalExtension;
                            File file = new File(task.getDownloadedPath());
                            File newFile = new File(newPath);
                            System.out.println("Path : rename1 >> "+newPath);
                            // From Android 11 the rename goes through MediaStore: the scanner
                            // supplies the file's content URI, and its DISPLAY_NAME is set to the
                            // new name without the extension.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            final String finalNewName = newName;
                            MediaScannerConnection.scanFile(getActivity(),
                                    new String[]{task.getDownloadedPath()}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path,  Uri uri) {
                                            // As for delete, nothing happens when the scan yields
                                            // no URI, as for a file removed behind the app's back.
                                            if (uri == null) {
                                                return;
                                            }
                                            System.out.println("Path : uri >> "+uri.toString());
                                            // Stored so launchernew can apply the name to the same
                                            // URI after consent.
                                            globalUri =uri;
                                            System.out.println("globalUri : "+globalUri);
                                            ContentResolver contentResolver = getActivity().getContentResolver();
                                            ContentValues values = new ContentValues();
                                            values.put(MediaStore.Images.Media.DISPLAY_NAME, finalNewName);
                                            PendingIntent pendingIntent = null;
                                            try {
                                                // On a successful update the list is rebuilt from
                                                // the folder on the UI thread.
                                                contentResolver.update(globalUri, values, null);
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        adapterNew.notifyDataSetChanged();
                                                        initDataNew();
                                                    }
                                                });

                                                System.out.println("launchernew :to try"+globalUri.toString());
                                            } catch (RecoverableSecurityException securityException) {
                                                // Changing a file the app doesn't own raises
                                                // RecoverableSecurityException; its user action is
                                                // launched through launchernew to ask for consent.
                                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && securityException instanceof RecoverableSecurityException) {
                                                    pendingIntent = securityException.getUserAction().getActionIntent();
                                                }
                                                if (pendingIntent != null) {
                                                    IntentSender intentSenderRename = pendingIntent.getIntentSender();
                                                    IntentSenderRequest senderRequest = new IntentSenderRequest.Builder(intentSenderRename).build();
                                                    launchernew.launch(senderRequest);
                                                }
                                            }
                                        }

                                     });
                            }else
                                {
                            // Up to Android 10 the file is renamed in place on disk, and the list
                            // is rebuilt from the folder.
                            file.renameTo(newFile);
                            initDataNew();
                        }

                        }
                    }
                });
        dialog.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Shares the bean's file through ACTION_SEND with a chooser.
     */
    private void showShareDialog(int index) {
        Downloandbean task = (Downloandbean) adapterNew.getItem(index);
        Intent share = new Intent(Intent.ACTION_SEND);

        Uri contentUri = null;
        Uri uri = Uri.EMPTY;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(
                    getActivity(),
                    getActivity().getApplicationContext().getPackageName() + ".provider",
                    new File(task.getDownloadedPath()));
        }else
        {
            uri = Uri.fromFile(new File(task.getDownloadedPath()));
        }
        contentUri = uri;
        // As for opening it, the type follows the file: .mp4 is shared as a video, anything else
        // as an image.
        share.setType(task.getDownloadedPath().contains(".mp4") ? "video/mp4" : "image/*");
        share.putExtra(Intent.EXTRA_STREAM, contentUri);
        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_video_using)));
    }

    /**
     * Shows the bean's title, its stored size label and the download folder in a details dialog.
     */
    private void displayInfo(int index) {
       final Downloandbean task = (Downloandbean) adapterNew.getItem(index);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        String title = "";

        title = task.getTitle();

        // The size is the label stored on the bean by initDataNew, such as 4MB; it is not measured
        // again here.
        String infoSize = task.getSize();
        String path = Env.ROOT_DIR2;
        // On Android 10 and later the folder shown is Env.ROOT_DIR2; below that it is the
        // DEFAULT_PATH preference.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

            ContentResolver contentResolver = getActivity().getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS+"/tumbload");
            Uri fileUri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            String imgurl = String.valueOf(fileUri);
            File file = new File(imgurl);
            if (!file.exists()) {
                file.mkdirs();
            }
            System.out.println("android 10 path : + " + imgurl);

        } else {
            SharedPreferences settings = getActivity().getSharedPreferences("PATH", Context.MODE_PRIVATE);
            String value = settings.getString("DEFAULT_PATH",Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tumbload");
            System.out.println("newpath : " + value);
            path = value;
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        if (path == null) {
            return;
        }
        String deletedFileMsg = getResources().getString(R.string.file_moved_or_deleted);
        final File destintionPath = new File(path);
        // A missing folder is reported with the file_moved_or_deleted text in place of the path.
        if (!destintionPath.exists()) {
            path = deletedFileMsg;
        }
        String titleStr = getResources().getString(R.string.title);
        String size = getResources().getString(R.string.size);
        String downSoFar = getResources().getString(R.string.download_so_far);
        String location = getResources().getString(R.string.donload_location);
        String msg = titleStr + "\n" + title + "\n\n" + size + infoSize
                  + "\n\n"
                + location + path;
        dialog.setTitle(getResources().getString(R.string.details));
        dialog.setMessage(msg);

        AlertDialog alert = dialog.create();
        alert.show();

    }

    /**
     * Formats bytes with one decimal in SI (1000) or binary (1024) units: 1,536 gives 1.5 KiB
     * binary and 1.5 kB in SI. Values below the unit print as whole bytes, e.g. 999 B.
     * String.format follows the default locale, so the separator may be a comma.
     */
    public String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // exp is the whole part of the logarithm of bytes in the unit's base: for 1,536 with unit
        // 1024 it is 1, which picks K from the prefix letters.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Offers to remove the missing item's row. Yes drops the row from the page's own list
     * (arrdownloandbeans, through adapterNew) and refreshes it.
     */
    private void displayFileNotFoundDialog(final int index) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        // Cancelable, so back or a tap outside dismisses it the same way as the negative button.
        dialog.setCancelable(true);
        String msg = getResources().getString(R.string.file_not_found_dialog_message);
        String title = getResources().getString(R.string.file_not_found_dialog_title);
        String negBtnText = getResources().getString(R.string.file_not_found_dialog_negative_btn);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setNegativeButton(negBtnText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The bean is looked up by index only when Yes is pressed, so the list must not
                // have shifted while the dialog was open.
                adapterNew.removeItem((Downloandbean) adapterNew.getItem(index));
                adapterNew.notifyDataSetChanged();
            }
        });
        AlertDialog alert = dialog.create();

        alert.show();
    }

    /**
     * Clears any existing selection, then flips every row, which leaves all rows selected.
     */
    private void allselect() {
        SparseBooleanArray tempVal = adapter.getSelectedIds();
        for (int i = (tempVal.size() - 1); i >= 0; i--) {
            if (tempVal.valueAt(i)) {
                tempVal.clear();
               
            }
        }
        adapter.toggleSelectionAll();
    }

    /**
     * Flips every row's selection; right after allselect this deselects every row.
     */
    private void Dallselect() {
        adapter.toggleSelectionAll();
    }

   /**
    * Starts one bean's download through the system download service after a network check, then
    * hides the empty label and spinner. position is passed on to downloadVideoAndImageAll.
    */
   private void startDownloadingVideosTumblerNew(Downloandbean bean,int position) {


        if (bean.getUrl() == null) {
            return;
        }
        if (!((MainContainer) getActivity()).isNetworkConnected()) {
            String msg = "";
            if (!isAdded()) {
                msg = "No network connection, please check your connection settings and try again.";
            } else {
                msg = getResources().getString(R.string.conndialog_info);
            }
            Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            return;
        }
        String fileName = FileUtil.getFileNameByUrl(bean.getUrl());
        if (fileName.contains(".m3u8")) {
            fileName = fileName.replace(".m3u8", ".mp4");
        }
        System.out.println("file tiltle : " + fileName);

        // On Android 10 and later the destination is Env.ROOT_DIR2; up to Android 9 it is the
        // DEFAULT_PATH folder, created if missing.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            ContentResolver contentResolver = getActivity().getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS+"/tumbload");
            Uri fileUri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            String imgurl = String.valueOf(fileUri);
            System.out.println("newPath : " + imgurl);
            System.out.println("newPath : " + fileUri);
            File file = new File(imgurl);
            if (!file.exists()) {
                file.mkdirs();
            }
            imgurl = Env.ROOT_DIR2;
            System.out.println("android 10 path 1: + " + imgurl);
            downloadVideoAndImageAll(bean,imgurl,position);
        } else {
            SharedPreferences shared = getActivity().getSharedPreferences("PATH", Context.MODE_PRIVATE);
            String defaultpath = shared.getString("DEFAULT_PATH", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tumbload");
            System.out.println("newpath : " + defaultpath);
             File file = new File(defaultpath);
            if (!file.exists()) {
                file.mkdirs();
            }
            downloadVideoAndImageAll(bean,defaultpath,position);
        }
        // A started download means the list has a row, so the empty label is hidden.
        noVideoFound.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.INVISIBLE);
    }

    /**
     * Enqueues the bean's URL with the system download service, to path plus title, over Wi-Fi or
     * mobile data but not while roaming, with a visible notification. The returned id is stored on
     * the bean for startExecutingProgress, and the destination path is stored for opening, sharing
     * and scanning.
     */
    private void downloadVideoAndImageAll(Downloandbean bean, String path,int position) {
        System.out.println();
               if (!bean.isVideo()) {
                   String url = bean.getUrl();
                   String fileName = bean.getTitle();
                   Uri uri = Uri.parse(url);
                   android.app.DownloadManager.Request  request = new android.app.DownloadManager.Request(uri);
                   request.setAllowedNetworkTypes(android.app.DownloadManager.Request.NETWORK_WIFI | android.app.DownloadManager.Request.NETWORK_MOBILE);
                   // Image downloads get notification text with the file name; the video branch
                   // below uses the URI instead.
                   request.setTitle("Media Downloading " + fileName);
                   request.setDescription("Downloading " + fileName);
                   request.setVisibleInDownloadsUi(true);

                   request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE);
                   request.setAllowedOverRoaming(false);

                   File file = new File(path, fileName);
                   request.setDestinationUri(Uri.fromFile(file));
                   long refid =downloadManagerNew.enqueue(request);
                   bean.setRefid(refid);
                   bean.setDownloadedPath(file.getAbsolutePath());

               } else {
                   String url = bean.getUrl();
                   if (url != null) {
                       String fileName = bean.getTitle();
                       // A title ending in .m3u8 is saved under an .mp4 name, as in
                       // startDownloadingVideosTumbler.
                       if (fileName.contains(".m3u8")) {
                           fileName = fileName.replace(".m3u8", ".mp4");
                       }
                       Uri uri = Uri.parse(url);
                       android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(uri);
                       request.setAllowedNetworkTypes(android.app.DownloadManager.Request.NETWORK_WIFI | android.app.DownloadManager.Request.NETWORK_MOBILE);
                       request.setTitle("Media Downloading " + uri);
                       request.setDescription("Downloading " + uri);
                       request.setVisibleInDownloadsUi(true);
                       request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE);
                       long refid =0l;
                       request.setAllowedOverRoaming(false);

                       File file = new File(path, fileName);
                       request.setDestinationUri(Uri.fromFile(file));
                      refid =downloadManagerNew.enqueue(request);
                       bean.setRefid(refid);
                       bean.setDownloadedPath(file.getAbsolutePath());

                   }
               }
          }

    /**
     * Downloads one URL into a new document in the first persisted tree permission and reports
     * progress for its row through updateProgress. The parameters are the URL and the file title;
     * prepareDownload runs it on the thread pool executor.
     */
    public class DownloadMedia extends AsyncTask<String, Void, Void> {
        Downloandbean downloandbean;

        /**
         * Row index in arrdownloandbeans that receives the progress; it must still name the same
         * bean when the download ends.
         */
        private int position;

        public DownloadMedia(int position, Downloandbean downloandbean) {

            this.downloandbean = downloandbean;
            this.position = position;
        }


        @Override
        protected Void doInBackground(String... param) {
            String urlPath = param[0];
            String fileTitle = param[1];
            URL url = null;
            try {
                url = new URL(urlPath);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            HttpURLConnection connection = null;
            FileOutputStream output = null;
            int fileLength = 0;
            Long availableMemory = 0l;
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                input = connection.getInputStream();
                fileLength = connection.getContentLength();
                StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
                // blockSize × availableBlocks is the free space on the external volume, e.g. 4,096
                // × 1,000,000 = 4,096,000,000 bytes. The content length is compared against that
                // figure.
                availableMemory = Long.valueOf(statFs.getBlockSize()) * Long.valueOf(statFs.getAvailableBlocks());
            } catch (IOException e) {
                e.printStackTrace();
            }
            Boolean status = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            // If opening the connection threw, both values are still 0 and this returns early. A
            // content length of -1, sent when the server gives none, passes the check, and the
            // row then shows 0% until the stream ends.
            if (!status || availableMemory <= fileLength) {
                if (connection != null)
                    connection.disconnect();
                return null;
            }
            // The MIME type comes from the URL's extension; createFile uses it together with the
            // title as the document's name.
            String mimetype = DownListRecycleOne.getMimeType(urlPath);
            // Writing needs at least one persisted tree permission from the content resolver. The
            // first one in the list is used, and an empty list makes get(0) throw.
            UriPermission persistedUriPermission = DownListRecycleOne.this.getActivity().getContentResolver()
                    .getPersistedUriPermissions().get(0);
            DocumentFile pickedDir = DocumentFile.fromTreeUri(getActivity(), persistedUriPermission.getUri());
            /// create new file with a mime-type and file name
            DocumentFile file = pickedDir.createFile(mimetype, fileTitle);
            Uri uri = file.getUri();
            String imgurl = uri.getPath();
            File mfile = new File(imgurl);
            String changed_loc =null ;
            SharedPreferences settings = getActivity().getSharedPreferences("location", Context.MODE_PRIVATE);

            changed_loc = settings.getString("changed_loc", null);
            System.out.println("output Path : " + mfile.getAbsolutePath());
            // The path recorded on the bean is changed_loc joined with the title, not the document
            // URI; opening, sharing and scanning later use this path.
            File outputfile = new File(changed_loc, fileTitle);
            downloandbean.setDownloadedPath(outputfile.getAbsolutePath());
            ContentResolver contentResolver = getActivity().getContentResolver();
            try {
                output = (FileOutputStream) contentResolver.openOutputStream(uri);
                // Copies in 1 KB chunks and posts a percentage to the UI thread after each:
                // 300,000 of 1,200,000 bytes gives 25.
                byte data[] = new byte[1024];
                int progress = 0;
                int count;
                while ((count = input.read(data)) > 0) {
                    progress += count;
                    final int progressnow = fileLength > 0 ? (int) (progress * 100L / fileLength) : 0;
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateProgress(progressnow, DownloadMedia.this.position);
                            }
                        });
                    }
                    System.out.println("progress : " + progressnow);
                    output.write(data, 0, count);
                }
                // Without a content length the row is completed once the stream ends.
                if (fileLength < 0 && getActivity() != null) {
                    getActivity().runOnUiThread(() -> updateProgress(100, position));
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A dropped connection leaves a partial document: it is removed, and the row says
                // the download failed instead of staying at its last percentage.
                file.delete();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        RecyclerView.ViewHolder holder = listRecycle.findViewHolderForAdapterPosition(position);
                        if (holder != null) {
                            holder.itemView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                            ((TextView) holder.itemView.findViewById(R.id.duration)).setText("Error!");
                        }
                    });
                }
            } finally {
                try {
                    if (input != null)
                        input.close();
                    if (output != null)
                        output.close();
                    if (connection != null)
                        connection.disconnect();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
            return null;
        }

        protected void onPostExecute() {

        }

        /**
         * Kept as a field so the stream opened in the first try block can still be closed in the
         * finally block of the second.
         */
        private InputStream input;
    }

    /**
     * Maps a URL's extension to a MIME type: a URL ending in photo.jpg gives jpg and then
     * image/jpeg. An unknown or absent extension yields null.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Polls the system download service round-robin over pos, the row indexes still downloading,
     * with i naming the entry to poll. Each poll updates that row's bar, size and percentage, then
     * schedules the next entry 500 ms later, wrapping to the first. A row that reaches 100% is
     * removed from pos, scanned into the media store and marked downloaded.
     */
    private void startExecutingProgress(List<Integer> pos, int i) {
        System.out.println("Executing :----------------------------------------------------------------------------");
        System.out.println("Executing : pos >>>"+i);
        // An empty pos ends polling, and the in-app review is requested the first time this
        // happens for the fragment.
        if (pos.size() == 0)
        {

            if (!isInAppRatingCall) {
                isInAppRatingCall = true;

                System.out.println("Executing : pos in >>>"+isInAppRatingCall+">>>>>"+i);
                    review();
                }

        } else {
            // Wrap-around: with pos [4, 7], the call for i = 2 polls entry 0 again.
            if (i >= pos.size()) {
                i = 0;
            }
               if (pos != null && pos.size()-1 >= i) {
                int listPos = pos.get(i);
                long downloadId = 0l;
                // An index past the end of the list leaves downloadId at 0 for the query.
                if (arrdownloandbeans != null && arrdownloandbeans.size()-1 >= listPos){
                     downloadId = arrdownloandbeans.get(listPos).getRefid();
                }
                downloadQuery.setFilterById(downloadId);
                if (downloadManagerNew == null)
                {
                     downloadManagerNew  = (android.app.DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                }
                Cursor cursor = downloadManagerNew.query(downloadQuery);
                // When the service has no row for the id, the cursor is closed and no next poll is
                // scheduled, so polling stops for every queued entry.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    double bytes_downloaded = cursor.getInt(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    long bytes_total = cursor.getInt(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    cursor.close();
                    // Computed in doubles and cut to an int: 750,000 of 3,000,000 bytes gives 25.
                    int dl_progress = (int) ((bytes_downloaded * (double) 100) / (double) bytes_total);
                    System.out.println("Executing : dl_progress>>>>" + dl_progress);

                    if (getActivity() != null && !getActivity().isFinishing() && pos.size() > 0)
                    {
                        RecyclerView.ViewHolder holder = listRecycle.findViewHolderForAdapterPosition(listPos);
                        if (holder != null) {
                            ProgressBar progressBar = holder.itemView.findViewById(R.id.progress_bar);
                            if (progressBar != null) {
                                progressBar.setProgress(0);
                                progressBar.setSecondaryProgress(100);
                                progressBar.setMax(100);
                                progressBar.setProgress(dl_progress);
                            }
                            TextView status = holder.itemView.findViewById(R.id.duration);
                            String finalSize = formatFileSize(bytes_total);
                            TextView size = holder.itemView.findViewById(R.id.size);
                            size.setText(finalSize);
                            if (status != null) {
                                status.setText(dl_progress + "%");
                                if (dl_progress == 100) {
                                    // At 100 the whole list is rebound and the row shows the
                                    // completed text instead of a percentage.
                                    adapterNew.notifyDataSetChanged();
                                    progressBar.setVisibility(View.GONE);
                                    status.setText(getActivity().getResources().getString(R.string.completed));

                                }
                            }
                        }
                        // The finished entry is removed at index i, so the entry that moves into
                        // slot i is skipped by the next poll's i + 1 until the list wraps: with
                        // [a, b, c] and a done at i = 0, c is polled next, then b.
                        if (dl_progress == 100) {
                            if (pos != null && pos.size()-1 >= i) {
                                if (pos.size() > 0) {
                                    pos.remove(i);
                                }
                            }
                            // The scan MIME type follows the bean's video flag.
                            if (arrdownloandbeans.get(listPos).isVideo())
                            scanFile("video/*", arrdownloandbeans.get(listPos).getDownloadedPath());
                            else
                            scanFile("image/*", arrdownloandbeans.get(listPos).getDownloadedPath());
                            if (arrdownloandbeans != null && arrdownloandbeans.size()-1 >= listPos){
                                arrdownloandbeans.get(listPos).setIsdownloaded(true);
                            }
                        }
                    }
                    System.out.println("Executing : Re>>>");

                    // poll the next queued download again after a short delay
                    int finalI = i;
                    // new Handler() binds to the calling thread's looper, which is the UI thread
                    // when prepareDownload starts polling, so each later poll runs there too.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startExecutingProgress(pos, finalI+1);
                        }
                    }, 500);
                } else if (cursor != null) {
                    cursor.close();
                }
            }
        }

    }

    /**
     * Copies a file into a new document in the first persisted tree permission, under the file's
     * own name and MIME type, deletes the original once the copy is written, and rebuilds the
     * list.
     */
    private void moveMedia(String path) {
        File inputFile = new File(path);
        String inputFileMimetype = getMimeType(path);
        UriPermission persistedUriPermission = DownListRecycleOne.this.getActivity().getContentResolver()
                .getPersistedUriPermissions().get(0);
        DocumentFile pickedDir = DocumentFile.fromTreeUri(getActivity(), persistedUriPermission.getUri());
        // create new file with a mime-type and file name
        DocumentFile newFile = pickedDir.createFile(inputFileMimetype, inputFile.getName());
        Uri outputFileUri = newFile.getUri();
        ContentResolver contentResolver = getActivity().getContentResolver();
        //Stream to read file
        InputStream inputStream = null;
        // Stream to write to file
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(path);
            // Open output stream
            outputStream = (FileOutputStream) contentResolver.openOutputStream(outputFileUri);
            // Read bytes and write to output stream
            byte buffer[] = new byte[inputStream.available()];
            int length =0;
            // For a FileInputStream, available() is the number of bytes left, so the buffer holds
            // the whole file and usually one read copies it. An empty file gives a zero-length
            // buffer, read returns 0, and the document stays empty.
            while ((length = inputStream.read(buffer))>0) {
                outputStream.write(buffer,0,length);
            }
            // close streams
            inputStream.close();
            outputStream.close();
            if (inputFile.exists()) {
                inputFile.delete();
            }
            initDataNew();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list from the files in the download folder: changed_loc from Android 10,
     * otherwise tumbload at the root of external storage. Each call replaces arrdownloandbeans,
     * adapterNew, the layout manager and the touch listener, so pending beans added earlier are
     * dropped and only files on disk remain.
     */
    private void initDataNew() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                String path =  Env.ROOT_DIR2;
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

            SharedPreferences settings = getActivity().getSharedPreferences("location", Context.MODE_PRIVATE);

            path = settings.getString("changed_loc", null);

        } else {
            path = Environment.getExternalStorageDirectory() + "/tumbload";
        }
                arrdownloandbeans = new ArrayList<>();
                File outputfile = new File(path);
                File[] f = outputfile.listFiles();
                if (f != null && f.length > 0) {
                    // Newest modification first, so the most recent download is row 0.
                    Arrays.sort(f, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                    for (int j = 0; j < f.length; j++) {
                        String fileName = f[j].getName();
                        long length = f[j].length();
                        // Sizes get whole-unit labels, since splitting at the dot keeps only the
                        // integer part. 5,000,000 bytes is 4,882 KB, which is above 1,024, so 4.77
                        // MB, shown as 4MB; 500,000 bytes shows as 488KB; anything over 1,024 MB
                        // is shown in GB the same way.
                        length = length / 1024; // Size in KB
                        String size_label = "";
                        String outputsize = "";
                        if (length > 1024) {
                            double siseinMB = length / 1024.0;
                            if (siseinMB > 1024) {
                                double siseinGB = siseinMB / 1024.0;
                                String size = String.valueOf(siseinGB);
                                String sizeRemove[] = size.split("\\.");
                                size = sizeRemove[0];
                                size_label = "GB";
                                outputsize = size + size_label;
                            } else {
                                String size = String.valueOf(siseinMB);
                                String sizeRemove[] = size.split("\\.");
                                size = sizeRemove[0];
                                size_label = "MB";
                                outputsize = size + size_label;
                            }
                        } else {
                            String size = String.valueOf(length);
                            String sizeRemove[] = size.split("\\.");
                            size = sizeRemove[0];
                            size_label = "KB";
                            outputsize = size + size_label;
                        }
                        String output = f[j].getAbsolutePath();
                        // Only names containing .png, .jpg or .jpeg count as images; every other
                        // file, gifs included, becomes a video row.
                        if ( fileName.contains(".png") ||   fileName.contains(".jpg") || fileName.contains(".jpeg")) {
                            Downloandbean bean = new Downloandbean();
                            bean.setUrl("");
                            bean.setIsdownloaded(true);
                            bean.setVideo(false);
                            bean.setSize(outputsize);
                            bean.setTitle(fileName);
                            bean.setDownloadedPath(output);
                            // -1 marks a row that is already on disk and has no system download id
                            // to poll.
                            bean.setRefid(-1);
                            arrdownloandbeans.add(bean);
                        } else {
                            Downloandbean bean = new Downloandbean();
                            bean.setUrl("");
                            bean.setIsdownloaded(true);
                            bean.setVideo(true);
                            bean.setSize(outputsize);
                            bean.setTitle(fileName);
                            bean.setRefid(-1);
                            bean.setDownloadedPath(output);
                            arrdownloandbeans.add( bean);
                        }

                    }
                }
            // An empty folder shows the label; this method does not hide it again when files
            // exist.
            if (arrdownloandbeans.size() <= 0) {
                noVideoFound.setVisibility(View.VISIBLE);
            }
            System.out.println("size of video list  : " + arrdownloandbeans.size());
            // The list argument is not stored; the adapter reads the arrdownloandbeans field
            // directly, so later inserts into that field show after a notify.
            adapterNew = new DownloadListAdapterNew(arrdownloandbeans,
                    getActivity().getApplicationContext());
            layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            listRecycle.setLayoutManager(layoutManager);
            listRecycle.setAdapter(adapterNew);
            recyclerViewPositionHelper = new RecyclerViewPositionHelper(listRecycle);
            listRecycle.removeOnItemTouchListener(touchListener);
            // Both tap handlers are empty here; rows react to taps through the click listener set
            // in onBindViewHolder instead.
            listRecycle.addOnItemTouchListener(touchListener =
                    new RecyclerItemClickListener(getActivity().getApplicationContext(), listRecycle, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, final int position) {
                        }

                        @Override
                        public void onItemLongClick(View view,  int position) {

                        }
                    })
            );
        } catch(Exception ex) {
            // Any exception, such as a null folder path making new File throw, is only printed,
            // and the rebuild stops where it failed.
            ex.printStackTrace();
        }

    } else {
        noVideoFound.setVisibility(View.VISIBLE);
        noVideoFound.setText("SD CARD NOT FOUND");
    }

}

    /**
     * Asks the media scanner to index the file at str with the MIME type in url; the callback
     * ignores the result.
     */
    private void scanFile(String url, String str)
    {
        MediaScannerConnection.scanFile(getActivity(),
                new String[]{str}, new String[]{url},
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                    }

                });
    }



    /**
     * Deletes a MediaStore item and drops bean from the list when a row was removed. On a
     * SecurityException it builds a consent request instead and hands it to the given launcher.
     * Below Android 10, or on Android 10 without a recoverable exception, nothing further happens.
     */
    public void delete(ActivityResultLauncher<IntentSenderRequest> launcher, Uri uriCon, Downloandbean bean){
        PendingIntent pendingIntent = null;
        ContentResolver contentResolver = getActivity().getContentResolver();
       try {
           int result = contentResolver.delete(uriCon, null, null);
           System.out.println("Path : "+uriCon);
           // result is the number of rows removed; 0 leaves the list unchanged.
           if (result > 0) {
               // Posted to the UI thread because this method is called from the media scanner's
               // completion callback.
               getActivity().runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       adapterNew.removeItem(bean);
                       adapterNew.notifyDataSetChanged();
                   }
               });

           }

       } catch (SecurityException securityException){
           // On Android 11 and later, any SecurityException becomes a createDeleteRequest for this
           // URI, and the system deletes the item itself once the user approves. On Android 10,
           // the RecoverableSecurityException's action is used and the URI is saved in deleteUri
           // for launcher to repeat the delete.
           if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
               List<Uri> uriList = new ArrayList<>();
               uriList.add(uriCon);
               pendingIntent = MediaStore.createDeleteRequest(contentResolver, uriList);
           }else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && securityException instanceof RecoverableSecurityException) {
               RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) securityException;
               pendingIntent = recoverableSecurityException.getUserAction().getActionIntent();
               deleteUri = uriCon;

           }
           if(pendingIntent!=null) {
               IntentSender intentSender = pendingIntent.getIntentSender();
               IntentSenderRequest senderRequest = new IntentSenderRequest.Builder(intentSender).build();
               launcher.launch(senderRequest);
           }
       }
    }


    /**
     * Updates row psotion with DownloadMedia's percentage, 0 to 100. At 100 it rebinds the list,
     * shows the completed text, scans the file into the media store and marks the bean downloaded,
     * so the next bind shows it as a finished file.
     */
    private void updateProgress(int progressnow,int psotion){
        DecimalFormat newFormat = new DecimalFormat("##.00");
        newFormat.format((double) progressnow);
        if (getActivity() != null && !getActivity().isFinishing())
        {
            RecyclerView.ViewHolder holder = listRecycle.findViewHolderForAdapterPosition(psotion);
            if (holder != null) {
                ProgressBar progressBar = holder.itemView.findViewById(R.id.progress_bar);
                if (progressBar != null) {
                    progressBar.setProgress(0);
                    progressBar.setSecondaryProgress(100);
                    progressBar.setMax(100);
                    progressBar.setProgress(progressnow);
                }
                TextView status = holder.itemView.findViewById(R.id.duration);
                TextView size = holder.itemView.findViewById(R.id.size);
                String finalSize ="";
                // The size text is cleared while DownloadMedia runs, as no size is passed in.
                size.setText(finalSize+"");
                
                if (status != null) {
                    status.setText(progressnow+"%");
                    if (progressnow == 100) {
                        adapterNew.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                        status.setText(getActivity().getResources().getString(R.string.completed));

                    }
                }
            }
            // This runs whether or not the row is on screen, so an offscreen row is still scanned
            // and marked downloaded at 100.
            if (progressnow == 100) {
                if (arrdownloandbeans.get(psotion).isVideo())
                    scanFile("video/*", arrdownloandbeans.get(psotion).getDownloadedPath());
                else
                    scanFile("image/*", arrdownloandbeans.get(psotion).getDownloadedPath());
                if (arrdownloandbeans != null && arrdownloandbeans.size()-1 >= psotion){
                    arrdownloandbeans.get(psotion).setIsdownloaded(true);
                }
            }
        }
    }
    /**
     * Requests in-app review info and, on success, launches the review flow over the current
     * activity; failures in either step are only logged.
     */
    private void review()
    {
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(@NonNull Task<ReviewInfo> task) {
                        System.out.println("onComplete v: "+task.isSuccessful());
                    if (task.isSuccessful()) {
                        // We can get the ReviewInfo object
                         reviewInfo = task.getResult();
                        System.out.println("onComplete v: "+task.getResult().describeContents());
                        System.out.println("onComplete v: "+task.getResult().toString());
                        Task<Void> flow = manager.launchReviewFlow(getActivity(), reviewInfo);
                        flow.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                System.out.println("onComplete v: onFailure in"+e.getMessage());
                            }
                        });
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                             @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                System.out.println("onComplete v:in "+task.getResult());
                            }
                        });
                    }
                }
            });
                request.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                System.out.println("onComplete v:onFailure "+e.getMessage());
            }
        });

    }
    /**
     * Adapter over the download library's tasks, with a selection set for the action mode. addItem
     * registers new tasks with the library, and binding a finished task marks it completed.
     */
    private class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.DownloadViewHolder> {
        private DownloadListener listener;
        private DownloadManager downloadManager;
        private List<DownloadTask> list;
        private Context context;
        /**
         * Selected adapter positions. Only true entries are kept, because selectView deletes a key
         * when its row is deselected.
         */
        private SparseBooleanArray mSelectedItemsIds;

        public DownloadListAdapter(List<DownloadTask> list, DownloadListener listener, DownloadManager downloadManager, Context context) {
            this.downloadManager = downloadManager;
            this.listener = listener;
            this.list = list;
            this.context = context;
            mSelectedItemsIds = new SparseBooleanArray();
        }

        public DownloadManager getDownloadManager() {
            return downloadManager;
        }

        public DownloadListener getDownloadListener() {
            return listener;
        }

        /**
         * Removes by equality; a task not in the list leaves it unchanged, and the adapter is not
         * notified here.
         */
        public void removeItem(DownloadTask task) {
            try {
                list.remove(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * New tasks go to the top in the connecting state and are handed to the library with the
         * adapter's listener, which is this fragment. The adapter is not notified here, so the row
         * appears on the next notify or rebind.
         */
        public void addItem(DownloadTask task) {
            // connecting
            task.setStatus(DownloadTask.STATUS_CONNECTING);
            try {
                list.add(0, task);
                getDownloadManager().addDownloadTask(task, getDownloadListener());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Stores or removes the position, then rebinds that row so its background changes.
         */
        public void selectView(int position, boolean value) {
            if (value)
                mSelectedItemsIds.put(position, value);
            else
                mSelectedItemsIds.delete(position);
            notifyItemChanged(position);
        }


        /**
         * Returns the size of the whole list, not the number of selected rows.
         */
        public int getSelectedCount() {
            return list.size();
        }


        public void toggleSelection(int position) {
            selectView(position, !mSelectedItemsIds.get(position));
        }

        /**
         * Flips each position from 0 to size - 1: selected rows become unselected and the rest
         * become selected.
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
         * A new empty array replaces the old one, so a reference taken earlier from getSelectedIds
         * keeps the old selection.
         */
        public void removeSelection() {
            mSelectedItemsIds = new SparseBooleanArray();
            notifyDataSetChanged();
        }

        @Override
        public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.web_downloads_row, parent, false);
            return new DownloadListAdapter.DownloadViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DownloadViewHolder holder, int position) {
            DownloadTask task = list.get(position);
            // Selected rows get the highlighted background and the others the card background.
            if (getSelectedIds().get(position)) {
                holder.mainc.setBackgroundResource(R.drawable.bgckicked);
            } else {
                holder.mainc.setBackgroundResource(R.drawable.bg_card);
            }
            // Finished equal to total counts as complete, which shows the size and registers the
            // listener again; a task with both sizes 0 also meets this. Otherwise the bar shows
            // the percentage: 1 MB of 4 MB gives 25.
            if (task.getDownloadFinishedSize() == task.getDownloadTotalSize()) {
                holder.status.setText("Completed");
                holder.progress_bar.setVisibility(View.GONE);
                holder.size.setText(formatFileSize(task.getDownloadTotalSize()));
                // completed
                task.setStatus(DownloadTask.STATUS_COMPLETED);
                getDownloadManager().updateDownloadTaskListener(task, getDownloadListener());
            } else {
                int progress = (int) (task.getDownloadFinishedSize() * 100 / task.getDownloadTotalSize());
                holder.progress_bar.setProgress(progress);
            }
            holder.title.setText(task.getName());
            // The switch sets the label only for connecting, downloading, paused and failed; other
            // states keep what was set above.
            switch (task.getStatus()) {
                case DownloadTask.STATUS_CONNECTING:
                    holder.status.setText("Connecting..");
                    break;
                case DownloadTask.STATUS_DOWNLOADING:
                    holder.status.setText("Downloading");
                    holder.progress_bar.setVisibility(View.VISIBLE);
                    break;
                case DownloadTask.STATUS_PAUSED:
                    holder.status.setText("Paused");
                    break;
                case DownloadTask.STATUS_FAILED:
                    holder.status.setText("Error!");
                    break;
            }

            String saved_path = task.getDownloadSavePath();
            // The thumbnail comes from the saved file through the FileProvider authority built
            // from the package name plus .provider.
            Uri file = FileProvider.getUriForFile(DownListRecycleOne.this.getActivity().getApplicationContext(),
                    DownListRecycleOne.this.getActivity().getApplicationContext().getPackageName() + ".provider",
                    new File(saved_path));

            Glide.with(DownListRecycleOne.this.getActivity())
                    .load(file)
                    .error(R.drawable.download_default_icon)
                    .fallback(R.drawable.download_default_icon)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .into(holder.imageView);

            // A tap opens the row menu unless the action mode is open. Registering for the context
            // menu only around openContextMenu means the list carries the fragment's menu listener
            // just for this call.
            holder.mainc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
            // Returns list.size() either way; the test only maps 0 to 0.
            return list.size() > 0 ? list.size() : 0;
        }


        public Object getItem(int position) {
            // Returns null for an empty list; otherwise an index outside the list throws.
            return list.size() > 0 ? list.get(position) : null;
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches one row's views, looked up once when the row is inflated.
         */
        public class DownloadViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView title;
            ProgressBar progress_bar;
            TextView size;
            TextView status;
            RelativeLayout mainc;
            RelativeLayout maincclick;

            public DownloadViewHolder(View view) {

                super(view);
                this.imageView = view.findViewById(R.id.imageView);
                this.title = view.findViewById(R.id.title);
                this.progress_bar = view.findViewById(R.id.progress_bar);
                this.size = view.findViewById(R.id.size);
                this.status = view.findViewById(R.id.duration);
                this.mainc = view.findViewById(R.id.mainc);
                this.maincclick = view.findViewById(R.id.maincclick);
            }

        }

    }

    /**
     * Adapter over the fragment's arrdownloandbeans field. Downloaded beans show their file, and
     * pending ones show their URL with a progress bar. A tap opens the row context menu through
     * globleClickedPosition.
     */
    private class DownloadListAdapterNew extends RecyclerView.Adapter<DownloadListAdapterNew.DownloadViewHolder> {

        private Context context;
        private SparseBooleanArray mSelectedItemsIds;

        public DownloadListAdapterNew(List<Downloandbean> list, Context context) {

            this.context = context;
            mSelectedItemsIds = new SparseBooleanArray();
        }

        public SparseBooleanArray getSelectedIds() {
            return mSelectedItemsIds;
        }

        @Override
        public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.web_downloads_row, parent, false);
            return new DownloadListAdapterNew.DownloadViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DownloadViewHolder holder, int position) {
            SparseBooleanArray tempVal = getSelectedIds();
            Downloandbean task = arrdownloandbeans.get(position);

            // A downloaded bean shows a thumbnail from its file, the completed text, and the size
            // measured from the file at bind time, so a renamed or changed file shows its current
            // length.
            if (task.isIsdownloaded()) {
                String saved_path = task.getDownloadedPath();
                Uri file = FileProvider.getUriForFile(DownListRecycleOne.this.getActivity().getApplicationContext(),
                        DownListRecycleOne.this.getActivity().getApplicationContext().getPackageName() + ".provider",
                        new File(saved_path));

                Glide.with(DownListRecycleOne.this.getActivity())
                        .load(file)
                        .error(R.drawable.download_default_icon)
                        .fallback(R.drawable.download_default_icon)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .into(holder.imageView);
                holder.progress_bar.setVisibility(View.GONE);
                holder.title.setText(task.getTitle());
                holder.status.setText(context.getResources().getString(R.string.completed));
                File mfile = new File(task.getDownloadedPath());
                long length = mfile.length();
                String  size =  formatFileSize(length);
                holder.size.setText(size+"");
            } else {
                // A pending bean loads its thumbnail straight from the remote URL and shows an
                // empty bar until updateProgress or the poller fills it.
                Glide.with(DownListRecycleOne.this.getActivity())
                        .load(task.getUrl())
                        .error(R.drawable.download_default_icon)
                        .fallback(R.drawable.download_default_icon)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .into(holder.imageView);
                holder.progress_bar.setVisibility(View.VISIBLE);
                holder.title.setText(task.getTitle());
                holder.status.setText("");
                holder.size.setText("");
            }
            holder.mainc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
            return arrdownloandbeans.size() > 0 ? arrdownloandbeans.size() : 0;
        }

        public Object getItem(int position) {
            return arrdownloandbeans.size() > 0 ? arrdownloandbeans.get(position) : null;
        }

        /**
         * Removes by equality from the shared field; callers notify the adapter afterwards.
         */
        public void removeItem(Downloandbean task) {
            try {
                arrdownloandbeans.remove(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        public class DownloadViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView title;
            ProgressBar progress_bar;
            TextView size;
            TextView status;
            RelativeLayout mainc;
            RelativeLayout maincclick;

            public DownloadViewHolder(View view) {

                super(view);
                this.imageView = view.findViewById(R.id.imageView);
                this.title = view.findViewById(R.id.title);
                this.progress_bar = view.findViewById(R.id.progress_bar);
                this.size = view.findViewById(R.id.size);
                this.status = view.findViewById(R.id.duration);
                this.mainc = view.findViewById(R.id.mainc);
                this.maincclick = view.findViewById(R.id.maincclick);
            }

        }

    }

/**
 * Copies the first track of a media source into a new MP4 document in the first persisted tree,
 * sample by sample and without re-encoding, and returns the document URI's path. params[0] is the
 * source and params[3] the file name.
 */
private class BlobDownloadAsync extends AsyncTask<String, String, String> {
    @Override
    protected String doInBackground(String... params) {
        String videoUrl   = params[0];
        String path = params[1];
        String urlString = params[2];
        String fileName = params[3];
        int videoTrack;
        String imgurl="";
        try {
            System.out.println("videoUrl : "+videoUrl);

            System.out.println("videoUrl : "+fileName);
            MediaExtractor videoExtractor = new MediaExtractor();

            videoExtractor.setDataSource(videoUrl);
            String mimetype = getMimeType(videoUrl);
            UriPermission persistedUriPermission = getActivity().getContentResolver()
                    .getPersistedUriPermissions().get(0);
            DocumentFile pickedDir = DocumentFile.fromTreeUri(getActivity(), persistedUriPermission.getUri());
            // create new file with a mime-type and file name
            DocumentFile file = pickedDir.createFile(mimetype, fileName);
             Uri uri = file.getUri();
             imgurl = uri.getPath();
            File mfile = new File(imgurl);
            // The muxer writes to the document URI's path, used as a plain file path.
            MediaMuxer muxer = new MediaMuxer(mfile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            MediaFormat videoFormat;

                // Only track 0 is copied, and its format becomes the muxer's single track.
                videoExtractor.selectTrack(0);
                videoFormat = videoExtractor.getTrackFormat(0);
                videoTrack = muxer.addTrack(videoFormat);
            System.out.println("videoTrack : "+videoTrack);
            Log.d("BLOB", "Video Format " + videoFormat.toString());

            // Each sample must fit into 256 KB minus the 100-byte offset used below.
            ByteBuffer inputBuffer = ByteBuffer.allocate(256 * 1024);
            ByteBuffer outputBuffer = ByteBuffer.allocate(256 * 1024);

            MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
            // Reading starts at the sync sample closest to time 0, so the copy begins on a key
            // frame.
            videoExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            muxer.start();
            boolean sawEOS = false;
            int frameCount =0;
            while (!sawEOS) {
                // Samples are read into the buffer from byte 100, and the same offset tells the
                // muxer where the data starts.
                videoBufferInfo.offset = 100;
                videoBufferInfo.size = videoExtractor.readSampleData(inputBuffer, videoBufferInfo.offset);

                // readSampleData returns -1 at the end. audioBufferInfo is never filled, so its
                // size stays 0 and only the video read ends the loop.
                if (videoBufferInfo.size < 0 || audioBufferInfo.size < 0) {

                    Log.d("BLOB", "saw input EOS.");
                    sawEOS = true;
                    videoBufferInfo.size = 0;
                } else {
                    videoBufferInfo.presentationTimeUs = videoExtractor.getSampleTime();
                    videoBufferInfo.flags = videoExtractor.getSampleFlags();
                    // Each sample keeps its source timestamp and flags, so key frames stay marked
                    // in the output.
                    muxer.writeSampleData(videoTrack, inputBuffer, videoBufferInfo);
                    videoExtractor.advance();


                    frameCount++;
                    Log.d("BLOB", "Frame (" + frameCount + ") Video PresentationTimeUs:" + videoBufferInfo.presentationTimeUs +" Flags:" + videoBufferInfo.flags +" Size(KB) " + videoBufferInfo.size / 1024);
                    Log.d("BLOB", "Frame (" + frameCount + ") Audio PresentationTimeUs:" + audioBufferInfo.presentationTimeUs +" Flags:" + audioBufferInfo.flags +" Size(KB) " + audioBufferInfo.size / 1024);

                }
            }

            // stop finishes the MP4 file before release frees the muxer; an IOException earlier
            // skips both.
            muxer.stop();
            muxer.release();


        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns the output path, or an empty string when setting the data source failed before
        // the document was created.
        return imgurl;
    }

    @Override
    protected void onPostExecute(String path) {
    }
  }
}
