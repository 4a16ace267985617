/*
 * Shows every task held by the shared DownloadManager in a list, starts new downloads requested
 * through the static fields of TomblrMain, and lets the user act on tasks through a tap menu or a
 * multi-select delete mode. onViewCreated runs initializeViews, which fetches the manager, and
 * then initData, which builds a DownloadListAdapter over the manager's task list. When the
 * fragment's menu becomes visible while TomblrMain.tumblr_start_downloading is set,
 * prepareDownload checks the database for an existing file name and either shows an "already
 * exists" dialog or creates a DownloadTask, re-initialises the manager and adds the task to the
 * adapter. As a DownloadListener, the fragment receives progress callbacks and patches only the
 * row that is on screen, leaving the other rows to getView when they are next bound.
 */
package com.caldanor.tumbload.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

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
import com.caldanor.tumbload.utilities.IconContextMenu;
import com.caldanor.tumbload.utilities.ProgressWheel;
import com.caldanor.tumbload.utilities.Utils;
import com.bumptech.glide.Glide;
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

public class Downloads extends Fragment implements
		AdapterView.OnItemClickListener,
		IconContextMenu.IconContextMenuOnClickListener,
		DownloadListener, AbsListView.MultiChoiceModeListener,
		AdapterView.OnItemLongClickListener {

	Menu changemenu;
	/**
	 * Index of the last tapped row, written by onItemClick before the context menu opens.
	 * onCreateContextMenu and onContextItemSelected read it, and it is passed on to the info,
	 * share, rename and file-not-found dialogs.
	 */
	int globleClickedPosition;
	ListView listView;
	ProgressWheel progress;
	TextView noVideoFound;
	/**
	 * Replaced by each successful initData call and null until then; the download callbacks and
	 * startDownloadingVideosTumbler test it before touching rows.
	 */
	DownloadListAdapter adapter;
	String mFolderInput;
	/**
	 * Taken from the singleton in initializeViews; initData reads it, so initData only works after
	 * initializeViews has run.
	 */
	DownloadManager downloadManager;
	private AdView mAdView;
	// font
	Typeface custom_font;
	/**
	 * Copy of the "in_app" preference (default true) read in onViewCreated; true loads a banner
	 * ad, false hides the ad view.
	 */
	boolean isadShow;
	/**
	 * Direction of the next press on the select button: true selects every row, false toggles them
	 * all back. onDestroyActionMode resets it to true.
	 */
	boolean selectAllNext = true;
	Checkpro procheck;

	/*
	 * Context menu param
	 */
	private final int CONTEXT_MENU_ID = 1;
	/**
	 * Built in initializeViews with CONTEXT_MENU_ID and this fragment as click listener; the row
	 * menu itself is the platform context menu.
	 */
	IconContextMenu iconContextMenu = null;

	public Downloads() {
	}

	/**
	 * Factory that stores someInt in the argument bundle, which the framework keeps when it
	 * recreates the fragment.
	 */
	public static Downloads newInstance(int someInt) {
		Downloads myFragment = new Downloads();

		Bundle args = new Bundle();
		args.putInt("someInt", someInt);
		myFragment.setArguments(args);

		return myFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * With no container, null is returned and nothing is inflated; the framework then skips
	 * onViewCreated. Only the tap and multi-choice listeners are set here, and the modal choice
	 * mode is turned on later in initData.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (container == null) {
			return null;
		}

		View view = inflater.inflate(R.layout.downloads_new_new, container,
				false);

		listView = view.findViewById(R.id.downloadList);

		mAdView = view.findViewById(R.id.adView);

		listView.smoothScrollToPosition(0);
		listView.setOnItemClickListener(this);
		listView.setMultiChoiceModeListener(this);

		return view;
	}

	/**
	 * Sends a plain AdRequest to the banner; it is called only when the "in_app" preference is
	 * true.
	 */
	private void setupAdd() {
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mAdView.loadAd(adRequest);
	}


	/**
	 * Set in onAttach and never cleared. setMenuVisibility can be called before the fragment is
	 * attached, and this flag stops prepareDownload from running in that case.
	 */
	boolean isFragmentAttached = false;

	/**
	 * Builds the menu from the task's status. Item ids are 10 resume, 20 pause, 1 delete, 2 info,
	 * 3 share, 4 rename and 30 play/open; the third argument orders them. For example, a failed
	 * task lists resume, rename, delete and info. A status that matches no branch gets a header
	 * and no items.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		DownloadTask downloadTask = (DownloadTask) adapter
				.getItem(globleClickedPosition);

		int status = downloadTask.getStatus();
		String resume = getResources().getString(R.string.resume);
		String delete = getResources().getString(R.string.delete);
		String info = getResources().getString(R.string.info);
		String pause = getResources().getString(R.string.pause);
		String rename = getResources().getString(R.string.rename);
		String play = getResources().getString(R.string.play);
		String share = getResources().getString(R.string.share);
		String open = getResources().getString(R.string.open);
		menu.setHeaderTitle(downloadTask.getName());

		if (status == DownloadTask.STATUS_PAUSED) {
			menu.add(1, 10, 0, resume);
			menu.add(1, 1, 1, delete);
			menu.add(1, 2, 2, info);

		} else if (status == DownloadTask.STATUS_DOWNLOADING) {
			menu.add(1, 20, 0, pause);
			menu.add(1, 1, 1, delete);

		} else if (status == DownloadTask.STATUS_FAILED) {
			menu.add(1, 10, 0, resume);
			menu.add(1, 4, 1, rename);
			menu.add(1, 1, 2, delete);
			menu.add(1, 2, 3, info);

		} else if (status == DownloadTask.STATUS_COMPLETED) {

			// Any ".mp4" in the name labels id 30 as Play, otherwise as Open;
			// onContextItemSelected handles both labels the same way.
			if (downloadTask.getName().contains(".mp4")) {
				menu.add(1, 30, 0, play);
			} else {
				menu.add(1, 30, 0, open);
			}
			menu.add(1, 3, 1, share);
			menu.add(1, 4, 2, rename);
			menu.add(1, 1, 3, delete);
			menu.add(1, 2, 4, info);

		}

		else if (status == 8) {
			menu.add(1, 10, 0, resume);
			menu.add(1, 1, 1, delete);
			menu.add(1, 2, 2, info);

		}

		
	}

	/**
	 * Dispatches the chosen id against the task at globleClickedPosition, using the manager and
	 * listener stored in the adapter. Ids not handled here return false so the item falls through
	 * to default handling.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int pos = globleClickedPosition;
		DownloadTask downloadTask = (DownloadTask) adapter.getItem(pos);
		DownloadManager downloadManager = adapter.getDownloadManager();
		DownloadListener downloadListener = adapter.getDownloadListener();

		switch (item.getItemId()) {

			case 10:
				downloadManager.resumeDownload(downloadTask, downloadListener);
				return true;

			case 20:
				downloadManager.pauseDownload(downloadTask, downloadListener);
				return true;

			// Removes the manager's record by name, drops the row and deletes the file on disk if
			// it exists. initData then rebuilds the adapter from the manager's current list.
			case 1:
				downloadManager.deleteFile(downloadTask.getName());
				adapter.removeItem(downloadTask);
				File videoFile1 = new File(downloadTask.getDownloadSavePath());
				if (videoFile1.exists()) {
					videoFile1.delete();
				}
				initData();
				return true;

			case 2:
				displayInfo(pos);
				return true;

			case 3:
				showShareDialog(pos);
				return true;

			case 4:
				renameTitle(pos);
				return true;

			// Opens a completed file in another app. A missing file leads to the file-not-found
			// dialog, not to an intent.
			case 30:

				String currentsavepath = downloadTask.getDownloadSavePath();
				File file = new File(currentsavepath);
				if (file.exists()) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW);

					Uri contentUri;

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						myIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


						contentUri = FileProvider.getUriForFile(getActivity(),
								getActivity().getApplicationContext().getPackageName() + ".provider", file);

					} else {

						contentUri = Uri.fromFile(file);
					}

					if (currentsavepath.contains(".mp4")) {
						System.out.println("contains .mp4 : ");
						myIntent.setDataAndType(contentUri, "video/*");
					} else if (currentsavepath.contains(".mp3")) {
						System.out.println("contains .mp3 : ");
						myIntent.setDataAndType(contentUri, "audio/*");
					} else {
						System.out.println("contains .image : ");
						myIntent.setDataAndType(contentUri, "image/*");
					}

					
					startActivity(myIntent);
				} else {
					displayFileNotFoundDialog(pos);
				}

				return true;

		}
		return false;
	}

	/**
	 * Starts the Mobile Ads SDK with an empty completion listener. It also applies the app's
	 * language through Utils.langInit and enables the options menu, but only while the fragment is
	 * added.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {}
		});

		if (!isAdded()) {
			return;
		}

		Utils.langInit(getActivity());

		setHasOptionsMenu(true);

	}

	/*
	 * when View created
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// initializeViews must run first because initData reads noVideoFound and downloadManager,
		// which it sets. The ad choice is made before initData, so the banner loads even when
		// storage access fails.
		super.onViewCreated(view, savedInstanceState);
		initializeViews(view);
		isadShow = PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getBoolean("in_app", true);
		System.out.println("robin ads for download " + isadShow);
		if (isadShow) {
			setupAdd();
		} else {
			mAdView.setVisibility(View.GONE);
		}
		initData();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		isFragmentAttached = true;
	}

	/**
	 * Acts as the trigger for pending downloads. prepareDownload runs only when a download has
	 * been requested, the menu is becoming visible and the fragment has been attached and is still
	 * added. Without mounted external storage a centred toast is shown, and the request flag stays
	 * set for the next time.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (TomblrMain.tumblr_start_downloading && menuVisible
				&& isFragmentAttached) {

			if (!isAdded()) {
				return;
			}

			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				prepareDownload();
			} else {
				Toast toast = Toast.makeText(getActivity(),
						"Can't Download SD Card not present.", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
			}
			return;
		}

	}

	/**
	 * Shows an edit box holding the name without its extension. On OK it updates the database name
	 * and path first, renames the file on disk only if that update succeeds, and rescans the new
	 * path before rebuilding the list.
	 */
	private void renameTitle(int pos) {
		final DownloadTask downloadTask = (DownloadTask) adapter.getItem(pos);
		String rename = getResources().getString(R.string.rename);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setTitle(rename);
		final EditText input = new EditText(getActivity());
		input.setTextColor(Color.BLACK);
		// The extension is picked from the first match in the order .mp4, .gif, .png, and .jpg is
		// the fallback. The new name always keeps this original extension.
		String extension = ".mp4";
		if (downloadTask.getName().contains(".mp4")) {
			extension = ".mp4";
		} else if (downloadTask.getName().contains(".gif")) {
			extension = ".gif";
		} else if (downloadTask.getName().contains(".png")) {
			extension = ".png";
		} else {
			extension = ".jpg";
		}

		input.setText(downloadTask.getName().replace(extension, ""));
		input.setSelection(input.length());
		builder.setView(input);

		final String extensions = extension;

		builder.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Strips one typed extension, checked in the same order. Example: for
						// "cat.png" the box shows "cat"; typing "dog.gif" gives newtitle "dog" and
						// the final name "dog.png".
						String titles = input.getEditableText().toString();
						String newtitle = "";
						if (titles.contains(".mp4")) {
							newtitle = titles.replace(".mp4", "");

						} else if (titles.contains(".gif")) {
							newtitle = titles.replace(".gif", "");

						} else if (titles.contains(".png")) {
							newtitle = titles.replace(".png", "");

						} else {
							newtitle = titles.replace(".jpg", "");
						}

						String oldSavePath = downloadTask.getDownloadSavePath();

						// Keeps the directory of the old path through its last "/" and appends the
						// new name. Example: "/x/Download/cat.png" with newtitle "dog" becomes
						// "/x/Download/dog.png".
						String newsavepath = oldSavePath.substring(0,
								oldSavePath.lastIndexOf("/") + 1)
								+ newtitle + extensions;

						DownloadManager downloadManager = DownloadManager
								.getInstance();

						SqlLiteDownloadProvider sqlLiteDownloadProvider = SqlLiteDownloadProvider
								.getInstance(downloadManager);

						boolean isSuccess = sqlLiteDownloadProvider
								.updateDbName(downloadTask.getName(), newtitle
										+ extensions, newsavepath);

						if (isSuccess) {
							File from = new File(
									downloadTask.getDownloadSavePath());
							File to = new File(newsavepath);
							if (from.exists()) {
								from.renameTo(to);
							}

							MediaScannerConnection
									.scanFile(getActivity(),
											new String[] { newsavepath }, null,
											new MediaScannerConnection.OnScanCompletedListener() {
												@Override
												public void onScanCompleted(
														String path, Uri uri) {
													// The scan-complete callback can arrive off the main
													// thread, so initData is posted with runOnUiThread
													// because it touches views.
													getActivity()
															.runOnUiThread(new Runnable() {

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
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		builder.create().show();

	}

	/*
	 * share the downloaded file
	 */
	private void showShareDialog(int pos) {

		DownloadTask downloadTask = (DownloadTask) adapter.getItem(pos);

		Intent share = new Intent(Intent.ACTION_SEND);

		Uri contentUri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			contentUri = FileProvider.getUriForFile(getActivity(), getActivity()
					.getApplicationContext().getPackageName() + ".provider", new File(downloadTask.getDownloadSavePath()));

		} else {

			contentUri = Uri.fromFile(new File(downloadTask.getDownloadSavePath()));
		}

		share.setType(downloadTask.getName().contains(".mp4") ? "video/mp4" : "image/*");
		share.putExtra(Intent.EXTRA_STREAM, contentUri);

		Intent shareVia = Intent
				.createChooser(
						share,
						getResources().getString(R.string.share_video_using));

		startActivity(shareVia);

	}

	/**
	 * Shows the title, the total size and the downloaded size using SI units, and the configured
	 * download folder, which is not the file's own path. For completed tasks the downloaded-so-far
	 * line is left out.
	 */
	private void displayInfo(int pos) {

		DownloadTask downloadTask = (DownloadTask) adapter.getItem(pos);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());

		String title = downloadTask.getName();
		String size = humanReadableByteCount(downloadTask.getDownloadTotalSize(), true);
		String downloadSo = humanReadableByteCount(downloadTask.getDownloadFinishedSize(), true);
		String path = "";

		// Uses the same preference lookup as startDownloadingVideosTumbler. On API 29 and later
		// this call also inserts a MediaStore Downloads row, and in both branches the folder is
		// created if it is missing.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

			ContentResolver resolver = getActivity().getContentResolver();
			ContentValues contentValues = new ContentValues();
			contentValues.put(MediaStore.DownloadColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/"+"tumbload");
			Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
			String Defpath = Env.ROOT_DIR2;
			path = getActivity().getSharedPreferences("location",
					Context.MODE_PRIVATE).getString(
					"changed_loc", Defpath);

			//for check dir and path is avilable or not
			File file1 = new File(path);
			if (!file1.exists()) {
				file1.mkdirs();
			}

			System.out.println("android 10 path 2: + " + path);
		}else{

			String defaultpath = getActivity().getSharedPreferences("PATH",Context.MODE_PRIVATE)
					.getString("DEFAULT_PATH",Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tumbload");

			System.out.println("newpath : " + defaultpath);

			File f  = new File(defaultpath);
			if(!f.exists()){
				f.mkdirs();
			}

			path = defaultpath;
		}

		if (path == null) {
			return;
		}

		String fmovd = getResources().getString(R.string.file_moved_or_deleted);

		// If the folder still does not exist after mkdirs, the location line shows the "file moved
		// or deleted" text in place of a path.
		if(!new File(path).exists()){

			path = fmovd;
		}

		String mp = getResources().getString(R.string.donload_location);
		String so = getResources().getString(R.string.download_so_far);
		String ti = getResources().getString(R.string.title);
		String sz = getResources().getString(R.string.size);


		String info = ti + "\n" + title + "\n\n" + sz + size + "\n\n" + so
				+ downloadSo + "\n\n" + mp + path;

		if (downloadTask.getStatus() == DownloadTask.STATUS_COMPLETED) {
			info = ti + "\n" + title + "\n\n" + sz + size + "\n\n" + mp + path;
		}

		builder.setTitle(getResources().getString(R.string.details));
		builder.setMessage(info);

		builder.create().show();

	}

	/**
	 * Formats a byte count with one decimal place. The unit index is floor(log(bytes)/log(unit));
	 * for example, 1500 with si gives exponent 1, prefix "k" and "1.5 kB", and 2048 without si
	 * gives "2.0 KiB". Values below the unit are printed as plain bytes, for example "999 B".
	 */
	public String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit)
			return bytes + " B";
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1)
				+ (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	/**
	 * "Yes" removes the database record by task id and the row, and does not touch the file. The
	 * list is notified only when the manager and adapter counts agree.
	 */
	private void displayFileNotFoundDialog(final int position) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		alertDialogBuilder.setCancelable(true);

		// set dialog message

		String alert = getResources().getString(
				R.string.file_not_found_dialog_message);

		String delete = getResources().getString(
				R.string.file_not_found_dialog_title);

		String cancel = getResources().getString(
				R.string.file_not_found_dialog_negative_btn);

		alertDialogBuilder.setTitle(delete);
		alertDialogBuilder.setMessage(alert);

		alertDialogBuilder.setNegativeButton(cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		alertDialogBuilder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						DownloadTask downloadTask = (DownloadTask) adapter
								.getItem(position);
						SqlLiteDownloadProvider sqlLiteDownloadProvider = SqlLiteDownloadProvider
								.getInstance(DownloadManager.getInstance());
						if (sqlLiteDownloadProvider
								.deleteDownload(downloadTask.getId())) {
							adapter.removeItem(downloadTask);
							if (downloadManager != null
									&& adapter != null
									&& downloadManager.getAllDownloadTask()
											.size() == adapter.getCount()) {
								adapter.notifyDataSetChanged();
							}
						}

					}
				});

		AlertDialog alertDialogd = alertDialogBuilder.create();
		alertDialogd.show();

	}

	/**
	 * Looks up the empty-list text and the spinner and hides both. It also loads the condensed
	 * Roboto typeface from assets, prepares the icon menu and takes the DownloadManager singleton
	 * used by the rest of the fragment.
	 */
	private void initializeViews(View view) {

		noVideoFound = view.findViewById(R.id.no_video_found);
		noVideoFound.setVisibility(View.INVISIBLE);

		mAdView = view.findViewById(R.id.adView);

		progress = view.findViewById(R.id.progressBar);
		progress.setVisibility(View.INVISIBLE);

		custom_font = Typeface.createFromAsset((getActivity()
				.getAssets()), "Roboto-Condensed.ttf");

		iconContextMenu = new IconContextMenu(getActivity(),
				CONTEXT_MENU_ID);
		iconContextMenu.setOnClickListener(this);

		downloadManager = DownloadManager.getInstance();

	}

	/**
	 * Rebuilds the adapter from the manager's task list and attaches it to the list view. On API
	 * 23 and later a missing WRITE_EXTERNAL_STORAGE grant only shows the empty text and builds no
	 * adapter, and an unmounted card shows "SD CARD NOT FOUND". This method shows the empty text
	 * but never hides it; prepareDownload hides it.
	 */
	private void initData() {

		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			boolean permissionDenied = (ContextCompat.checkSelfPermission(
					getActivity(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
			if (permissionDenied) {

				noVideoFound.setVisibility(View.VISIBLE);

			} else {
				if (Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
					try {

						// An empty manager list shows the empty text, but an adapter is still
						// attached so that later additions have a target.
						if (downloadManager.getAllDownloadTask().size() <= 0) {

							noVideoFound.setVisibility(View.VISIBLE);

						}

						adapter = new DownloadListAdapter(
								downloadManager.getAllDownloadTask(), this,
								downloadManager, getActivity()
										.getApplicationContext());
						listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
						listView.setAdapter(adapter);

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {

					noVideoFound.setVisibility(View.VISIBLE);
					noVideoFound.setText("SD CARD NOT FOUND");

				}
			}

		} else {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				try {

					if (downloadManager.getAllDownloadTask().size() <= 0) {

						noVideoFound.setVisibility(View.VISIBLE);

					}

					adapter = new DownloadListAdapter(
							downloadManager.getAllDownloadTask(), this,
							downloadManager,
							getActivity()
									.getApplicationContext());
					listView.setAdapter(adapter);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				noVideoFound.setVisibility(View.VISIBLE);
				noVideoFound.setText("SD CARD NOT FOUND");

			}
		}
	}

	/**
	 * Consumes a pending download request from the static fields of TomblrMain. In "download all"
	 * mode each URL in multi_photo_url is processed; otherwise the single downloaing_url is. Both
	 * flags are cleared before any download starts, so a later setMenuVisibility does not run the
	 * same request again.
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

						String multi_download_url = TomblrMain.multi_photo_url
								.get(i);

						TomblrMain.tumblr_start_downloading = false;

						String f = FileUtil
								.getFileNameByUrl(multi_download_url);

						// HLS playlists are saved as .mp4, so the lookup uses the same name that
						// startDownloadingVideosTumbler stores. For example, "clip.m3u8" is looked
						// up as "clip.mp4".
						if (f.contains(".m3u8")) {
							f = f.replace(".m3u8", ".mp4");
						}

						DownloadManager downloadManager = DownloadManager
								.getInstance();
						SqlLiteDownloadProvider sqlLiteDownloadProvider = SqlLiteDownloadProvider
								.getInstance(downloadManager);
						DownloadTask fileNameExist = sqlLiteDownloadProvider
								.findDownloadTaskById(f);

						// A name already in the database is not downloaded again; the user gets
						// the exists dialog instead, one dialog per duplicate URL in "download
						// all" mode.
						if (fileNameExist == null) {
							startDownloadingVideosTumbler(multi_download_url);
							noVideoFound.setVisibility(View.INVISIBLE);
						} else {
							showTumblrAlreadyExistDialog(fileNameExist);
						}
					}

				}

			} else {

				String f = FileUtil
						.getFileNameByUrl(TomblrMain.downloaing_url);

				if (f.contains(".m3u8")) {
					f = f.replace(".m3u8", ".mp4");
				}

				System.out.println("file name: f : " + f);

				// The spinner shown here is hidden again by showTumblrAlreadyExistDialog or by
				// startDownloadingVideosTumbler.
				progress.setVisibility(View.VISIBLE);

				TomblrMain.tumblr_start_downloading = false;

				DownloadManager downloadManager = DownloadManager.getInstance();
				SqlLiteDownloadProvider sqlLiteDownloadProvider = SqlLiteDownloadProvider
						.getInstance(downloadManager);
				DownloadTask fileNameExist = sqlLiteDownloadProvider
						.findDownloadTaskById(f);

				if (fileNameExist == null) {
					startDownloadingVideosTumbler(TomblrMain.downloaing_url);
					noVideoFound.setVisibility(View.INVISIBLE);
				} else {
					showTumblrAlreadyExistDialog(fileNameExist);
				}

			}

		}

	}

	/**
	 * Tells the user the file is already in the list. The wording depends on the extension after
	 * the last '.': ".mp4" gives the video text, ".gif" the gif text, and anything else the
	 * picture text. The dialog has only an exit button and cannot be cancelled by touching outside
	 * it.
	 */
	private void showTumblrAlreadyExistDialog(DownloadTask task) {

		String message = "";
		String title = "";

		String file_name = task.getName();
		// A name with no '.' has no extension and gets the picture texts.
		String extension_ = file_name.contains(".") ? file_name.substring(file_name.lastIndexOf(".")) : "";

		progress.setVisibility(View.INVISIBLE);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());

		alertDialogBuilder.setCancelable(false);

		if(extension_.contains(".mp4")){

			message = getResources().getString(R.string.message)+"\n\n"+task.getName();
			title = getResources().getString(R.string.video_already_exist);

		}else if(extension_.contains(".gif")){

			message = getResources().getString(R.string.message_gif)+"\n\n"+task.getName();
			title = getResources().getString(R.string.gif_already_exist);
		}else{

			message = getResources().getString(R.string.message_pic)+"\n\n"+task.getName();
			title = getResources().getString(R.string.pic_already_exist);
		}

		String exit = getResources().getString(R.string.exit);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);

		alertDialogBuilder.setNegativeButton(exit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialogd = alertDialogBuilder.create();
		alertDialogd.show();

	}

	/**
	 * Creates and queues one task for a URL. It returns early on a null URL or with no network;
	 * the network check casts the host activity to MainContainer.
	 */
	private void startDownloadingVideosTumbler(String url) {

		if (url == null) {
			return;
		}

		if (!((MainContainer) getActivity()).isNetworkConnected()) {
			String message = "";
			// getResources needs the fragment attached, so a fixed English message is used once it
			// is detached.
			if (!isAdded()) {
				message = "No network connection, please check your connection settings and try again.";
			} else {
				message = getResources().getString(R.string.conndialog_info);
			}

			Toast toast = Toast.makeText(getActivity(),
					message, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
			return;

		}

		Date date = new Date();
		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		String currentDate = dateFormat.format(date);

		// The manager is re-initialised with the current folder before each task, so a changed
		// save location applies to new downloads.
		initiDownloadmannager();

		String fileName = FileUtil.getFileNameByUrl(url);

		String file_ = fileName;
		if (file_.contains(".m3u8")) {
			file_ = file_.replace(".m3u8", ".mp4");
		}

		System.out.println("file tile :L " + file_);

		// The id is the file name up to its first '.', taken before the .m3u8 swap. Example:
		// "abc.m3u8" gives the id "abc" and the name "abc.mp4".
		String id = fileName.split("\\.")[0];

		DownloadTask downloadTask = new DownloadTask();

		downloadTask.setName(file_);
		downloadTask.setId(id);
		downloadTask.setUrl(url);
		downloadTask.setCurrentDate(currentDate);
		downloadTask.setDownloadFrom("Tumblr");

		String newpath = "";

		// On API 29 and up, the path comes from "changed_loc" in the "location" prefs, defaulting to
		// Env.ROOT_DIR2 (<external storage>/Download/tumbload). Each call inserts a MediaStore
		// Downloads row. Below 29, "DEFAULT_PATH" in "PATH" prefs is used, defaulting to
		// <external storage>/tumbload.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
			ContentResolver resolver = getActivity().getContentResolver();
			ContentValues contentValues = new ContentValues();
			contentValues.put(MediaStore.DownloadColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/"+"tumbload");
			Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
			String Defpath = Env.ROOT_DIR2;
			newpath  = getActivity().getSharedPreferences("location",
					Context.MODE_PRIVATE).getString(
					"changed_loc", Defpath);

			//for check dir and path is avilable or not
			File file1 = new File(newpath);
			if (!file1.exists()) {
				file1.mkdirs();
			}

			System.out.println("android 10 path 1: + " + newpath);
			downloadTask.setDownloadSavePath(newpath);

		}else{

			String defaultpath = getActivity().getSharedPreferences("PATH",Context.MODE_PRIVATE)
					.getString("DEFAULT_PATH",Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tumbload");

			System.out.println("newpath : " + defaultpath);

			File f  = new File(defaultpath);
			if(!f.exists()){
				f.mkdirs();
			}

			downloadTask.setDownloadSavePath(defaultpath);

		}

		progress.setVisibility(View.INVISIBLE);
		// With no adapter yet, initData builds one before the task is added. It builds none while
		// storage permission is denied, and then the task is not started.
		if (adapter != null) {
			adapter.addItem(downloadTask);
		} else {
			initData();
			if (adapter != null) {
				adapter.addItem(downloadTask);
			}
		}

	}

	/**
	 * Configures the DownloadManager singleton with the folder chosen by the same preference rules
	 * as the other path lookups, up to three parallel downloads, and an IDCreator for task ids,
	 * and then calls init with that configuration.
	 */
	private void initiDownloadmannager() {
		DownloadManager downloadManager = DownloadManager
				.getInstance();

		DownloadConfig.Builder builder = new DownloadConfig.Builder(
				getActivity());

		String path = "";
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

			ContentResolver resolver = getActivity().getContentResolver();
			ContentValues contentValues = new ContentValues();
			contentValues.put(MediaStore.DownloadColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/"+"tumbload");
			Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
			String Defpath = Env.ROOT_DIR2;
			System.out.println("android 11 path : + " + Defpath);
			path = getActivity().getSharedPreferences("location",
					Context.MODE_PRIVATE).getString(
					"changed_loc", Defpath);

			//for check dir and path is avilable or not
			File file1 = new File(path);
			if (!file1.exists()) {
				file1.mkdirs();
			}

			System.out.println("android 10 path 3: + " + path);
		}else{

			String defaultpath = getActivity().getSharedPreferences("PATH",Context.MODE_PRIVATE)
					.getString("DEFAULT_PATH",Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tumbload");

			System.out.println("newpath : " + defaultpath);

			File f  = new File(defaultpath);

			if(!f.exists()){
				f.mkdirs();
			}
			path = defaultpath;


		}
		builder.setDownloadSavePath(path);
		builder.setMaxDownloadThread(3);
		builder.setDownloadTaskIDCreator(new IDCreator());
		downloadManager.init(builder.build());
	}

	/**
	 * Callbacks
	 */

	@Override
	public void onClick(int id) {
	}

	/**
	 * Marks the started task's row "Connecting..". It returns early unless the manager's task
	 * count equals the adapter's count, because positions could not be matched while the two lists
	 * differ.
	 */
	@Override
	public void onDownloadStart(DownloadTask downloadTask) {
		if (downloadManager == null || listView == null || adapter == null) {
			return;
		}

		// The adapter is notified before the row is patched, so the new status text is written
		// onto the freshly bound views.
		if (downloadManager.getAllDownloadTask().size() != adapter.getCount()) {
			return;
		}

		adapter.notifyDataSetChanged();

		String fileName = downloadTask.getName();

		int size = adapter.getCount();
		DownloadTask adapterItem;
		String temp;
		for (int i = 0; i < size; i++) {
			adapterItem = (DownloadTask) adapter.getItem(i);
			temp = adapterItem.getName();

			if (fileName.equals(temp)) {

				// Only on-screen rows have child views, and child indices start at the first
				// visible row. For example, with rows 5 to 12 visible, a match at 7 is child 2. An
				// off-screen match is skipped and is drawn later by getView.
				int first_ = listView.getFirstVisiblePosition();
				int last_ = listView.getLastVisiblePosition();

				if (i < first_ || i > last_) {
					continue;
				}

				View view = listView.getChildAt(i - first_);
				if (view != null) {
					TextView textView = null;
					textView = view.findViewById(R.id.duration);
					if (textView != null) {
						textView.setText("Connecting..");
					}
					return;
				}
			}
		}
	}

	/**
	 * Writes "Downloading", speed, sizes and percent progress into the task's row when it is
	 * visible. Nothing changes while the list view's adapter count differs from this adapter's,
	 * for example between an addItem call and the next redraw.
	 */
	@Override
	public void onDownloadUpdated(DownloadTask downloadTask,
			long downloadedSize, long networkSpeed) {
		if (listView == null || adapter == null) {
			return;
		}
		if (listView.getAdapter().getCount() != adapter.getCount()) {
			return;
		}
		String fileName = downloadTask.getName();
		int size = adapter.getCount();
		DownloadTask adapterItem;
		String temp;
		for (int i = 0; i < size; i++) {
			adapterItem = (DownloadTask) adapter.getItem(i);
			temp = adapterItem.getName();

			if (fileName.equals(temp)) {

				int first_ = listView.getFirstVisiblePosition();
				int last_ = listView.getLastVisiblePosition();

				if (i < first_ || i > last_) {
					continue;
				}

				View view = listView.getChildAt(i - first_);
				if (view != null) {
					TextView textView = null;
					textView = view.findViewById(R.id.duration);
					if (textView != null) {
						textView.setText("Downloading");
					}

					textView = view.findViewById(R.id.size);
					if (textView != null) {
						// The speed is integer-divided to KB/S. For example, a networkSpeed of
						// 250000 shows "244KB/S" followed by the downloaded and total sizes in
						// formatFileSize units.
						textView.setText(networkSpeed / 1024 + "KB/S  "
								+ formatFileSize(downloadedSize) + "/"
								+ formatFileSize(downloadTask.getDownloadTotalSize()));

					}

					ProgressBar progressBar = null;
					progressBar = view
							.findViewById(R.id.progress_bar);

					if (progressBar != null) {
						// Long integer percent: 512 finished of 2048 total gives 51200 / 2048 =
						// 25.
						int progress = (int) (downloadTask.getDownloadFinishedSize() * 100 / downloadTask.getDownloadTotalSize());
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(progress);
					}
					return;
				}
			}
		}
	}

	/**
	 * Shows "Paused" with finished/total sizes in the visible row. The status is set to paused
	 * after the loop, so it changes even when the row is off screen or the counts differ.
	 */
	@Override
	public void onDownloadPaused(DownloadTask downloadTask) {

		if (listView == null || adapter == null) {
			return;
		}
		if (listView.getAdapter().getCount() == adapter.getCount()) {
			String fileName = downloadTask.getName();
			int size = adapter.getCount();
			DownloadTask adapterItem;
			String temp;
			for (int i = 0; i < size; i++) {
				adapterItem = (DownloadTask) adapter.getItem(i);
				temp = adapterItem.getName();

				if (fileName.equals(temp)) {

					int first_ = listView.getFirstVisiblePosition();
					int last_ = listView.getLastVisiblePosition();

					if (i < first_ || i > last_) {
						continue;
					}

					View view = listView.getChildAt(i - first_);
					if (view != null) {
						TextView textView = null;
						textView = view.findViewById(R.id.duration);
						if (textView != null) {
							textView.setText("Paused");
						}

						textView = view.findViewById(R.id.size);
						if (textView != null) {
							textView.setText(formatFileSize(downloadTask
									.getDownloadFinishedSize())
									+ "/"
									+ formatFileSize(downloadTask.getDownloadTotalSize()));

						}
						break;
					}
				}
			}
		}
		downloadTask.setStatus(DownloadTask.STATUS_PAUSED);
	}

	/**
	 * Sets only the status text of a visible row back to "Downloading"; the sizes and the bar
	 * update with the next onDownloadUpdated.
	 */
	@Override
	public void onDownloadResumed(DownloadTask downloadTask) {

		if (listView == null || adapter == null) {
			return;
		}
		if (listView.getAdapter().getCount() != adapter.getCount()) {
			return;
		}
		String fileName = downloadTask.getName();
		int size = adapter.getCount();
		DownloadTask adapterItem;
		String temp;
		for (int i = 0; i < size; i++) {
			adapterItem = (DownloadTask) adapter.getItem(i);
			temp = adapterItem.getName();

			if (fileName.equals(temp)) {

				int first_ = listView.getFirstVisiblePosition();
				int last_ = listView.getLastVisiblePosition();

				if (i < first_ || i > last_) {
					continue;
				}

				View view = listView.getChildAt(i - first_);
				if (view != null) {
					TextView textView = null;
					textView = view.findViewById(R.id.duration);
					if (textView != null) {
						textView.setText("Downloading");
					}
					return;
				}
			}
		}

	}

	/**
	 * Finishes the visible row: "Completed" text, total size, hidden bar and a Glide thumbnail
	 * from the saved file. It then asks the media scanner to index the file and marks the task
	 * completed. When the row is off screen, none of this runs and the status is not set here.
	 */
	@Override
	public void onDownloadSuccessed(DownloadTask downloadTask) {

		if (listView == null || adapter == null
				|| listView.getAdapter().getCount() != adapter.getCount()) {
			return;
		}

		String fileName = downloadTask.getName();
		int size = adapter.getCount();
		DownloadTask adapterItem;
		String temp;
		for (int i = 0; i < size; i++) {
			adapterItem = (DownloadTask) adapter.getItem(i);
			temp = adapterItem.getName();

			if (fileName.equals(temp)) {

				int first_ = listView.getFirstVisiblePosition();
				int last_ = listView.getLastVisiblePosition();

				if (i < first_ || i > last_) {
					continue;
				}

				View view = listView.getChildAt(i - first_);
				if (view != null) {
					TextView textView = null;
					textView = view.findViewById(R.id.duration);
					if (textView != null) {
						textView.setText("Completed");
					}

					textView = view.findViewById(R.id.size);
					if (textView != null) {
						textView.setText(formatFileSize(downloadTask
								.getDownloadTotalSize()));
					}

					ProgressBar progressBar = null;
					progressBar = view
							.findViewById(R.id.progress_bar);

					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}

					ImageView imag = view
							.findViewById(R.id.imageView);

					if (imag != null && getActivity() != null) {

						// Glide shows the default download icon when the file cannot be decoded,
						// for example a video it cannot render, or when the source is null.
						Glide.with(getActivity())
								.load(Uri.fromFile((new File(downloadTask
										.getDownloadSavePath()))))
								.error(R.drawable.download_default_icon)
								.fallback(R.drawable.download_default_icon)
								.into(imag);

					}

					if (downloadTask != null
							&& downloadTask.getDownloadSavePath() != null
							&& getActivity() != null) {
						MediaScannerConnection
								.scanFile(getActivity(),
										new String[] { downloadTask
												.getDownloadSavePath() }, null,
										new MediaScannerConnection.OnScanCompletedListener() {
											@Override
											public void onScanCompleted(
													String path, Uri uri) {
											}
										});
					}

					// Both the callback's task and the adapter's entry are marked, because they
					// are matched by name and are not required to be the same object. The listener
					// is then registered again with the manager.
					downloadTask.setStatus(DownloadTask.STATUS_COMPLETED);
					adapterItem.setStatus(DownloadTask.STATUS_COMPLETED);
					downloadManager.updateDownloadTaskListener(downloadTask, this);

					return;
				}
			}
		}

	}

	@Override
	public void onDownloadFailed(DownloadTask downloadTask) {

		// The failed status is set before any guard, so the menu offers resume even when no row is
		// updated.
		downloadTask.setStatus(DownloadTask.STATUS_FAILED);

		if (listView == null || adapter == null
				|| listView.getAdapter().getCount() != adapter.getCount()) {
			return;
		}

		String fileName = downloadTask.getName();
		int size = adapter.getCount();
		DownloadTask adapterItem;
		String temp;
		for (int i = 0; i < size; i++) {
			adapterItem = (DownloadTask) adapter.getItem(i);
			temp = adapterItem.getName();

			if (fileName.equals(temp)) {

				int first_ = listView.getFirstVisiblePosition();
				int last_ = listView.getLastVisiblePosition();

				if (i < first_ || i > last_) {
					continue;
				}

				View view = listView.getChildAt(i - first_);
				if (view != null) {
					TextView textView = null;
					textView = view.findViewById(R.id.duration);
					if (textView != null) {
						textView.setText("Error!");
					}
					return;
				}
			}
		}

	}

	/**
	 * Shows "Reconnecting.." in the visible row while the manager retries; its status is left
	 * unchanged.
	 */
	@Override
	public void onDownloadRetry(DownloadTask downloadTask) {
		if (listView == null || adapter == null
				|| listView.getAdapter().getCount() != adapter.getCount()) {
			return;
		}

		String fileName = downloadTask.getName();
		int size = adapter.getCount();
		DownloadTask adapterItem;
		String temp;
		for (int i = 0; i < size; i++) {
			adapterItem = (DownloadTask) adapter.getItem(i);
			temp = adapterItem.getName();

			if (fileName.equals(temp)) {

				int first_ = listView.getFirstVisiblePosition();
				int last_ = listView.getLastVisiblePosition();

				if (i < first_ || i > last_) {
					continue;
				}

				View view = listView.getChildAt(i - first_);
				if (view != null) {
					TextView textView = null;
					textView = view.findViewById(R.id.duration);
					if (textView != null) {
						textView.setText("Reconnecting..");
					}
					return;
				}
			}
		}
	}

	@Override
	public void onDownloadCanceled(DownloadTask downloadTask) {
	}

	/**
	 * list view callbacks
	 */

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Opens the platform context menu on a plain tap. The list is registered only for the
		// duration of openContextMenu, so a long press does not raise the same menu.
		this.globleClickedPosition = pos;
		registerForContextMenu(listView);
		getActivity().openContextMenu(listView);
		unregisterForContextMenu(listView);
	}

	/**
	 * Keeps the action-mode menu so that the select button's icon can be swapped in
	 * onActionItemClicked.
	 */
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.deletemunu, menu);
		changemenu = menu;
		return true;
	}

	/**
	 * Returning false tells the framework that nothing in the menu was changed.
	 */
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	/**
	 * Handles the delete and select buttons of the multi-select bar. Delete removes each selected
	 * row from the adapter, deletes its manager record and its file on disk, then ends the mode
	 * and rebuilds the list.
	 */
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.delete:

			((MainContainer) getActivity()).showToolbar();

			SparseBooleanArray selected = adapter.getSelectedIds();
			// SparseBooleanArray keeps its keys in ascending order, so walking from the end
			// removes higher positions first and the lower keys still point at the right rows.
			for (int i = (selected.size() - 1); i >= 0; i--) {
				if (selected.valueAt(i)) {
					DownloadTask selectedVideoItem = (DownloadTask) adapter
							.getItem(selected.keyAt(i));
					adapter.removeItem(selectedVideoItem);

					downloadManager.deleteFile(selectedVideoItem.getName());

					File videoFile = new File(selectedVideoItem
							.getDownloadSavePath());
					if (videoFile.exists()) {
						videoFile.delete();
					}
				}
			}

			// finish triggers onDestroyActionMode, which clears the selection and shows the
			// toolbar again before initData rebuilds the rows.
			mode.finish();
			initData();
			return true;

		case R.id.select:

			if (changemenu != null) {

				MenuItem selectItem = changemenu.findItem(R.id.select);
				if (selectItem != null) {

					// Select all marks every row, and the next press toggles every row again. The
					// icon changes each time to show which action comes next.
					if (selectAllNext) {
						selectItem.setIcon(R.mipmap.ic_dselect_all);
						selectAllNext = false;
						allselect();
					} else {
						selectItem.setIcon(R.mipmap.ic_select_all);
						Dallselect();
						selectAllNext = true;
					}
				}
			}

			return true;

		}
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Ending action mode clears every selection, so the next select button selects all.
		adapter.removeSelection();
		selectAllNext = true;
		((MainContainer) getActivity()).showToolbar();
	}

	/**
	 * Every check change hides the activity toolbar and flips the row in the adapter's own
	 * selection map, which getView uses to choose the highlighted background.
	 */
	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
			long id, boolean checked) {
		((MainContainer) getActivity()).hideToolbar();
		adapter.toggleSelection(position);
	}

	/**
	 * Downloaded Adapter
	 */

	private class DownloadListAdapter extends BaseAdapter {

		/**
		 * Backing list for the rows, used directly as given by initData. addItem inserts at index
		 * 0, so new downloads appear at the top.
		 */
		private List<DownloadTask> list;
		private Context context;
		ViewHolder holder;
		private DownloadManager downloadManager;
		private DownloadListener listener;
		/**
		 * Selected row positions; only true entries are kept, because a false value deletes the
		 * key. getSelectedIds hands out this live map, and removeSelection replaces it.
		 */
		private SparseBooleanArray mSelectedItemsIds;

		public DownloadListAdapter(List<DownloadTask> list,
				DownloadListener listener, DownloadManager downloadManager,
				Context context) {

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
		 * Removes by equals on the list. An exception is printed and not rethrown, and the list
		 * view is not notified here.
		 */
		public void removeItem(DownloadTask item) {
			try {
				list.remove(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Marks the task connecting, puts it at the top and hands it to the manager together with
		 * the fragment as listener. A failure in either step is printed and swallowed.
		 */
		public void addItem(DownloadTask item) {
			item.setStatus(DownloadTask.STATUS_CONNECTING);
			try {
				list.add(0, item);
				getDownloadManager().addDownloadTask(item, getDownloadListener());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Each change redraws the list so that the background highlight follows the selection.
		 */
		public void selectView(int position, boolean value) {

			if (value)
				mSelectedItemsIds.put(position, value);
			else
				mSelectedItemsIds.delete(position);

			notifyDataSetChanged();

		}

		public int getSelectedCount() {
			return list.size();
		}

		/**
		 * A missing key reads as false, so the first toggle on a row selects it.
		 */
		public void toggleSelection(int position) {
			selectView(position, !mSelectedItemsIds.get(position));
		}

		/**
		 * Flips every row one by one and calls notifyDataSetChanged for each row. For example,
		 * with rows 0 and 2 selected out of 3, only row 1 ends up selected.
		 */
		public void toggleSelectionAll() {
			for (int i = 0; i < list.size(); i++) {
				selectView(i, !mSelectedItemsIds.get(i));
			}
		}

		public SparseBooleanArray getSelectedIds() {
			return mSelectedItemsIds;
		}

		public void removeSelection() {
			mSelectedItemsIds = new SparseBooleanArray();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size() > 0 ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// On an empty list, getItem returns null for any position; callers cast the result
			// without checking it.
			return list.size() > 0 ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return list.size() > 0 ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each bound task is registered again with the manager against this fragment, so
			// progress reaches the current fragment after the list is rebuilt.
			DownloadTask downloadTask = list.get(position);
			getDownloadManager().updateDownloadTaskListener(downloadTask, getDownloadListener());

			// Rows are inflated once and then reused through the ViewHolder kept in the view's
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.web_downloads_row, parent, false);
				holder.imageView = convertView.findViewById(R.id.imageView);
				holder.title = convertView.findViewById(R.id.title);
				holder.progress_bar = convertView.findViewById(R.id.progress_bar);
				holder.size = convertView.findViewById(R.id.size);
				holder.status = convertView.findViewById(R.id.duration);
				holder.mainc = convertView.findViewById(R.id.mainc);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (getSelectedIds().get(position)) {
				holder.mainc.setBackgroundResource(R.drawable.bgckicked);
			} else {
				holder.mainc.setBackgroundResource(R.drawable.bg_card);
			}

			// Equal finished and total sizes count as complete, which includes 0 of 0. The percent
			// division in the other branch therefore only runs when the two sizes differ.
			if (downloadTask.getDownloadFinishedSize() == downloadTask.getDownloadTotalSize()) {

				holder.status.setText("Completed");
				holder.progress_bar.setVisibility(View.GONE);
				holder.size.setText(formatFileSize(downloadTask.getDownloadTotalSize()));
				downloadTask.setStatus(DownloadTask.STATUS_COMPLETED);
				getDownloadManager().updateDownloadTaskListener(downloadTask,getDownloadListener());

			} else {

				int progress = (int) (downloadTask.getDownloadFinishedSize() * 100 / downloadTask.getDownloadTotalSize());
				holder.progress_bar.setProgress(progress);
			}

			holder.title.setText(downloadTask.getName());

			// Completed has no case here because the text for it is set by the size check above;
			// any other status keeps the text that is already on the row.
			switch (downloadTask.getStatus()) {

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

			String path = downloadTask.getDownloadSavePath();
			// The thumbnail is decoded by Glide from the save path, with the default icon on
			// error.
			Glide.with(getActivity()).load(Uri.fromFile(new File(path))).error(R.drawable.download_default_icon)
					.fallback(R.drawable.download_default_icon).into(holder.imageView);

			return convertView;

		}

		private class ViewHolder {
			ImageView imageView;
			TextView title;
			ProgressBar progress_bar;
			TextView size;
			TextView status;
			RelativeLayout mainc;
		}

	}

	// select all video
	private void allselect() {
		// If any selection exists it is cleared first, so the toggle that follows marks every row
		// instead of inverting a partial selection.
		SparseBooleanArray selected = adapter.getSelectedIds();
		for (int i = (selected.size() - 1); i >= 0; i--) {
			if (selected.valueAt(i)) {
				selected.clear();
			}
		}
		adapter.toggleSelectionAll();
	}

	// deselect all download
	private void Dallselect() {
		// A plain toggle of every row; after allselect this clears all rows.
		adapter.toggleSelectionAll();

	}

	//file size
	public String formatFileSize(long size) {
		// Formats with 1024-based steps and two decimals, using the default locale's separators.
		// Each unit is chosen only when the value is strictly greater than 1: 1536 gives "1.50
		// KB", while exactly 1024 gives "1024.00 Bytes" and 0 gives "0.00 Bytes".
		double b = size;
		double k = size / 1024.0;
		double m = size / 1024.0 / 1024.0;
		double g = size / 1024.0 / 1024.0 / 1024.0;
		double t = size / 1024.0 / 1024.0 / 1024.0 / 1024.0;

		DecimalFormat dec = new DecimalFormat("0.00");
		String resultBuffer = "";

		if (t > 1) {
			resultBuffer = dec.format(t).concat(" TB");
		} else if (g > 1) {
			resultBuffer = dec.format(g).concat(" GB");
		} else if (m > 1) {
			resultBuffer = dec.format(m).concat(" MB");
		} else if (k > 1) {
			resultBuffer = dec.format(k).concat(" KB");
		} else {
			resultBuffer = dec.format(b).concat(" Bytes");
		}

		return resultBuffer;

	}

	//download folder path, created if missing
	private String getGallAryPath() {

		// Returns the DEFAULT_PATH preference when the PATH preferences file exists on disk, and
		// otherwise the app folder under external storage. The folder is created if it is missing.
		String filespath = getActivity().getFilesDir()
				.getPath();
		// The parent of the files directory is the app's data directory. For example,
		// "/data/user/0/pkg/files" becomes "/data/user/0/pkg", and the check looks for
		// "/data/user/0/pkg/shared_prefs/PATH.xml".
		String name = filespath.substring(0, filespath.lastIndexOf("/"));
		String sharredfilespath = name + "/shared_prefs/PATH.xml";
		String folderInput = "";
		if (new File(sharredfilespath).exists()) {
			folderInput = getActivity().getSharedPreferences(
					"PATH", Context.MODE_PRIVATE).getString(
					"DEFAULT_PATH",
					Environment.getExternalStorageDirectory().getAbsolutePath()
							+ File.separator + "tumbload");
		} else {
			folderInput = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + "tumbload";

		}

		File foldercheck = new File(folderInput);
		if (!foldercheck.exists()) {
			foldercheck.mkdirs();
		}

		System.out.println("Download Path : " + folderInput);

		return folderInput;
	}

	//for long press on list item
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Returns true, so a long press handled here counts as consumed and no click follows it.
		return true;
	}

}
