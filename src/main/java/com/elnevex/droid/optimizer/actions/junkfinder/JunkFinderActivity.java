package com.elnevex.droid.optimizer.actions.junkfinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.dialog.DialogAlert;
import com.elnevex.droid.optimizer.settings.AppSettings;
import com.elnevex.droid.optimizer.settings.Statistics;
import com.elnevex.droid.optimizer.utils.GeneralUtils;
import com.elnevex.droid.optimizer.utils.ImageCacheUtils;
import com.elnevex.droid.optimizer.utils.MemoryUtils;
import com.elnevex.droid.optimizer.utils.SharedPrefsUtils;
import com.elnevex.droid.optimizer.utils.StorageUtils;
import com.elnevex.droid.optimizer.utils.StorageUtils.StorageInfo;
import com.elnevex.droid.optimizer.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class JunkFinderActivity extends Activity {

	private JunkListAdapter fileListAdapter;
	public static AsyncFileLoader fileLoader;
	private AsyncDeleteFiles asyncDeleteFiles;

	public static HashMap<String, Drawable> hmAppIcons = new HashMap<String, Drawable>();

	private ExpandableListView lvBigFiles;
	private ProgressBar progressBar;
	private Button btnFindBigFiles;
	private Spinner spinBigNumber;
	private ImageButton btnDeleteCheckedFiles;
	private CheckBox cbShowMusic;
	private CheckBox cbShowPics;
	private CheckBox cbShowVids;
	private CheckBox cbShowWhitelist;
	private TextView tvDeletedMB;
	private ImageButton btnJunkFinderHelp;
	private TextView btnShowCheckboxes;
	private ImageButton btnAddtoJunkWhitelist;

	private LinearLayout lilaSelectStorages;

	private RelativeLayout reLaLoading;
	private View liLaBoxes;
	private LinearLayout liLaSettings;

	private ArrayList<StorageInfo> listFilteredStorages; // stores the writable, distinct storages
	private ArrayList<CheckBox> alStorageCheckboxes; // all the created checkboxes

	private ArrayList<JunkItem> listFiles;

	private List<PackageInfo> installedPackages;

	private boolean justOneStorage = false;

	private Handler han = new Handler();

	private boolean hasSearchedForFiles = false;
	private boolean showingSettings = true; // flag for the boxes to check which files to delete

	// the current expanded groups (folder)
	protected static String sExpandedGroups = "";

	private long deletedFilesInBytes = 0;
	private int deletedFiles = 0;

	private int firstVisiblePosition = 0;

	boolean[] groupExpandedArray; // boolean array to check which group is expanded

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title bar

		if (SharedPrefsUtils.isDarkDesignActive(getContext()))
			setContentView(R.layout.junk_finder_dark);
		else
			setContentView(R.layout.junk_finder);

		lvBigFiles = (ExpandableListView) findViewById(R.id.listJunkFiles);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		btnFindBigFiles = (Button) findViewById(R.id.btnFindJunkFiles);
		spinBigNumber = (Spinner) findViewById(R.id.spinBigNumber);
		btnDeleteCheckedFiles = (ImageButton) findViewById(R.id.btnDeleteCheckedFiles);
		cbShowMusic = (CheckBox) findViewById(R.id.cbShowMusic);
		cbShowPics = (CheckBox) findViewById(R.id.cbShowPictures);
		cbShowVids = (CheckBox) findViewById(R.id.cbShowVideo);
		cbShowWhitelist = (CheckBox) findViewById(R.id.cbShowWhitelist);
		tvDeletedMB = (TextView) findViewById(R.id.tvDeletedMB);
		btnJunkFinderHelp = (ImageButton) findViewById(R.id.btnJunkFinderHelp);
		btnShowCheckboxes = (TextView) findViewById(R.id.btnShowCheckboxes);
		btnAddtoJunkWhitelist = (ImageButton) findViewById(R.id.btnAddtoJunkWhitelist);

		liLaSettings = (LinearLayout) findViewById(R.id.liLaSettings);
		liLaBoxes = findViewById(R.id.liLaBoxes);
		reLaLoading = (RelativeLayout) findViewById(R.id.reLaLoading);

		// create Spinner with numbers (in M for bytes for selection)
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.spinner_big_numbers,
				android.R.layout.simple_spinner_item);

		if (SharedPrefsUtils.isDarkDesignActive(getContext()))
			adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_dark);
		else
			adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_white);

		spinBigNumber.setAdapter(adapter);

		fileListAdapter = new JunkListAdapter(getInstance(), lvBigFiles, hmAppIcons,
				(TextView) findViewById(R.id.tvCheckedMB), reLaLoading);

		installedPackages = getPackageManager().getInstalledPackages(0);
		// Filtering happens before the icon thread starts and before any search. Both the icons
		// and findFiles use only the filtered packages.
		installedPackages = JunkFinderUtils.filterApps(installedPackages); // now filter apps first
		// Thread used to add icons for the apps to the HashMap

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				for (PackageInfo app : installedPackages) {

					hmAppIcons.put(app.packageName, ImageCacheUtils.getSaveAppIcon(app, getBaseContext(),
							getPackageManager()));

				}

			}
		});
		thread.start();

		createClickListener();
		createWhichStoragesCheckboxes();

		// setup title
		ViewUtils.setUpTitle(this, findViewById(R.id.reLaTitle), this);

	}

	// create the checkboxes for the storage paths to select which storages to search through
	// only show the writable storages
	private void createWhichStoragesCheckboxes() {

		lilaSelectStorages = (LinearLayout) findViewById(R.id.lilaSelectStorages);

		List<StorageInfo> listStorage = StorageUtils.getStorageList();
		listFilteredStorages = new ArrayList<StorageUtils.StorageInfo>();

		// goes through all the storages, but it only add a new path to list if there are not duplicate/read only
		for (StorageInfo storage : listStorage) {

			// if its not readonly, go through list to see if its a duplicated
			if (!storage.readonly) {

				boolean addToList = true;
				for (StorageInfo filteredStorage : listFilteredStorages) {

					// check if paths are the same
					if (storage.path.equals(filteredStorage.path)) {

						addToList = false;
						break;
					}

				}

				if (addToList) {

					// add to list if flag is true
					listFilteredStorages.add(storage);

				}
			}
		}

		// if there is just one storage, deactivate the select layout
		if (listFilteredStorages.size() < 2) {

			justOneStorage = true;

		} else {

			justOneStorage = false;

			lilaSelectStorages.setVisibility(View.VISIBLE);
			// Otherwise create the check boxes

			alStorageCheckboxes = new ArrayList<CheckBox>();

			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			for (StorageInfo storage : listFilteredStorages) {

				CheckBox cbStorage = new CheckBox(getInstance());

				cbStorage.setText(storage.getDisplayName());
				// loadStoragePaths reads this tag back as the path to search, so the tag must stay
				// the plain path string.
				cbStorage.setTag(storage.path); // save the actual path as tag
				cbStorage.setLayoutParams(params);
				cbStorage.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
				cbStorage.setChecked(true);

				if (SharedPrefsUtils.isDarkDesignActive(getContext()))
					cbStorage.setTextColor(getResources().getColor(R.color.white_grey_light));

				lilaSelectStorages.addView(cbStorage);

				alStorageCheckboxes.add(cbStorage);

			}

		}
	}

	@Override
	protected void onDestroy() {

		// save statistics for the deleted files in MB
		if (deletedFilesInBytes > 0) {
			Statistics stats = new Statistics(JunkFinderActivity.this);
			// Integer division keeps only whole megabytes. For example, 1,572,864 bytes adds 1 MB,
			// and anything under 1,048,576 bytes adds nothing.
			stats.setDeletedFilesMB(stats.getDeletedFilesMB() + deletedFilesInBytes / 1024 / 1024);

			stats.saveStatistics(true);

		}

		super.onDestroy();
	}

	// used to remember the position of the list and the checked, deleted etc.
	// items if activity gets paused
	@Override
	protected void onPause() {

		// Saved here and restored in onResume, so the list position and the checked and deleted
		// items survive a pause.
		fileListAdapter.rememberState();
		super.onPause();
	}

	@Override
	protected void onResume() {

		fileListAdapter.resetState();
		super.onResume();
	}

	private void createClickListener() {

		OnClickListener clickUpdateList = new OnClickListener() {

			@Override
			public void onClick(View v) {

				// remove info and do other stuff when the search button gets clicked
				findViewById(R.id.infoView).setVisibility(View.GONE);
				// The search controls are hidden so this button can't start a second search on top
				// of the first.
				findViewById(R.id.lilaSelectStorages).setVisibility(View.GONE);
				spinBigNumber.setVisibility(View.GONE);
				btnFindBigFiles.setVisibility(View.GONE);

				searchFiles();

			}
		};

		btnFindBigFiles.setOnClickListener(clickUpdateList);

		spinBigNumber.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// A Spinner reports its initial selection once it is laid out. This guard keeps
				// that callback from rebuilding the list before a search has filled listFiles.
				if (hasSearchedForFiles) {

					updateFiles();

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		btnDeleteCheckedFiles.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View delBtn) {

				// warn the user before deleting pictures, music or videos
				ArrayList<String> criticalFiles = checkForCriticalFiles();

				// The warning appears if even one checked item is a picture, audio or video file.
				// Cancel leaves the selection untouched and deletes nothing.
				if (criticalFiles.size() > 0) {

					AlertDialog.Builder alert = DialogAlert.getAlertDialogBuilder(getContext(), getContext().getString(
							R.string.caution), getContext().getString(R.string.delete_critical_files));

					alert.setPositiveButton(getContext().getString(R.string.proceed),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									deleteFiles(delBtn);

								}
							});

					alert.setNegativeButton(getContext().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});

					alert.show();

				} else
					deleteFiles(delBtn);

			}

		});

		OnCheckedChangeListener checkiListUpdater = new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				updateFiles();

			}
		};

		// when any checkbox changes, update the list (for the selected types)
		cbShowMusic.setOnCheckedChangeListener(checkiListUpdater);
		cbShowPics.setOnCheckedChangeListener(checkiListUpdater);
		cbShowVids.setOnCheckedChangeListener(checkiListUpdater);
		cbShowWhitelist.setOnCheckedChangeListener(checkiListUpdater);

		btnJunkFinderHelp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewUtils.fadeInView(getContext(), v, true);
				JunkFinderUtils.showWarningDialog(getContext());

			}
		});

		btnShowCheckboxes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// showingSettings starts as true, so the first tap hides the boxes.
				if (!showingSettings) {

					liLaBoxes.setVisibility(View.VISIBLE);
					showingSettings = true;
				}

				else {

					liLaBoxes.setVisibility(View.GONE);
					showingSettings = false;
				}

			}
		});

		btnAddtoJunkWhitelist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				ViewUtils.fadeInView(getContext(), v, true);

				HashSet<String> hs = AppSettings.getJunkWhitelist(getContext());

				for (Object checkedItem : fileListAdapter.getListCheckedFiles()) {
					if (!(checkedItem instanceof JunkItem)) continue; // the checked list holds the checked groups too

					JunkItem jItem = (JunkItem) checkedItem;

					// Items without a location are not added to the whitelist, but they are still
					// unchecked below.
					if (jItem.getLocation() != null) {
						hs.add(jItem.getLocation());
					}

					// uncheck checkbox when added to whitelist
					jItem.setChecked(false);
				}

				AppSettings.saveJunkWhitelist(hs, getContext());

				// after saving, update list so whitelisted items get added to whitelist instead of junk finder list
				updateFiles();

			}
		});

	}

	// deletes the files and shows the deleted amount
	private void deleteFiles(View btn) {
		ViewUtils.fadeInView(getBaseContext(), btn, true);

		// bringToFront keeps the loading overlay above the list while the files are deleted.
		reLaLoading.bringToFront();
		reLaLoading.setVisibility(View.VISIBLE);

		asyncDeleteFiles = new AsyncDeleteFiles();

		// setup needed for the files to delete
		asyncDeleteFiles.onPreExecute(getContext(), deletedFiles, fileListAdapter, tvDeletedMB);
		// The count and the bytes are handled differently. The running count goes into
		// onPreExecute and is replaced by the task's result. The task's byte total is added to
		// this activity's total.
		asyncDeleteFiles.setCallback(new Runnable() {

			@Override
			public void run() {

				// update views after AsyncTask finished

				deletedFilesInBytes = deletedFilesInBytes + asyncDeleteFiles.deletedFilesInBytes;
				deletedFiles = asyncDeleteFiles.deletedFiles;

				// The count and the size shown are totals for this activity, not for this one
				// deletion.
				tvDeletedMB.setText(getInstance().getResources().getString(R.string.deleted_files) + ": "
						+ deletedFiles + " (" + MemoryUtils.formatSizeToString(deletedFilesInBytes) + ")");
				tvDeletedMB.setVisibility(View.VISIBLE);

				updateFiles(); // update the list view

				lvBigFiles.invalidateViews(); // invalidate views

				// hide the checked size text
				findViewById(R.id.tvCheckedMB).setVisibility(View.INVISIBLE);

				reLaLoading.setVisibility(View.GONE);

			}
		});

		// onPreExecute was already called above with the arguments it needs. execute then runs the
		// deletion, and the callback above updates the views afterwards.
		asyncDeleteFiles.execute();

	}

	// returns an ArrayList with all critical files
	private ArrayList<String> checkForCriticalFiles() {

		ArrayList<String> alCriticalFiles = new ArrayList<String>();

		for (Object checkedItem : fileListAdapter.getListCheckedFiles()) {
			if (!(checkedItem instanceof JunkItem)) continue; // the checked list holds the checked groups too

			JunkItem jItem = (JunkItem) checkedItem;

			// Items without a location can't be classified by file type, so they never trigger the
			// warning.
			if (jItem.getLocation() != null) {

				File file = new File(jItem.getLocation());

				if (JunkFinderUtils.isPictureFile(file.getPath()) || JunkFinderUtils.isAudioFile(file.getPath())
						|| JunkFinderUtils.isVideoFile(file.getPath())) {
					alCriticalFiles.add(file.getPath());
				}
			}
		}

		return alCriticalFiles;
	}

	// updates the files based on the chosen options
	private void updateFiles() {

		// State is taken from the old adapter before it is replaced. resetState runs only after
		// the new adapter is attached to the list.
		fileListAdapter.rememberState();

		// reinstantiate the adapter to completely reset the states
		fileListAdapter = new JunkListAdapter(getInstance(), lvBigFiles, hmAppIcons,
				(TextView) findViewById(R.id.tvCheckedMB), reLaLoading);

		// listFiles must already be filled by a search, because every filter below reads from it.
		listFiles = removeDeletedFiles(listFiles);

		HashSet<String> junkWhitelist = AppSettings.getJunkWhitelist(getContext());

		ArrayList<JunkGroup> junkGroupAppJunk = JunkFinderUtils.filterFilesGroup(this, JunkListAdapter.APP_JUNK, listFiles,
				cbShowWhitelist.isChecked(), junkWhitelist);

		ArrayList<JunkItem> junkItemsMore = JunkFinderUtils.filterFiles(JunkListAdapter.MORE_JUNK, listFiles);
		ArrayList<JunkItem> junkItemsAPK = JunkFinderUtils.filterFiles(JunkListAdapter.OLD_APKS, listFiles);
		ArrayList<JunkItem> junkItemsBigFiles = JunkFinderUtils.filterFiles(JunkFinderActivity.this, listFiles,
				positionToBytes(spinBigNumber.getSelectedItemPosition()), cbShowMusic.isChecked(), cbShowPics
						.isChecked(), cbShowVids.isChecked(), cbShowWhitelist.isChecked(), junkWhitelist);

		// set up junk items
		fileListAdapter.setUpJunkItems(junkGroupAppJunk, junkItemsMore, junkItemsAPK, junkItemsBigFiles);

		fileListAdapter.setBigFilesFiltered(junkItemsBigFiles);

		lvBigFiles.setAdapter(fileListAdapter);
		fileListAdapter.notifyDataSetChanged();

		fileListAdapter.resetState();

	}

	// removes the files which were deleted from the overall file list
	private ArrayList<JunkItem> removeDeletedFiles(ArrayList<JunkItem> listFiles) {

		// The returned list is the same object as the argument, so deleted items are removed from
		// the caller's list in place rather than from a copy.
		ArrayList<JunkItem> newListFiles = listFiles;

		for (int i = 0; i < listFiles.size(); i++) {

			if (listFiles.get(i).isDeleted()) {
				newListFiles.remove(i);
				i--; // the next item moved to index i
			}
		}

		return newListFiles;
	}

	// update views after searching for all files
	private void updateViews() {

		// Activate options again
		lvBigFiles.setVisibility(View.VISIBLE);
		btnDeleteCheckedFiles.setVisibility(View.VISIBLE);
		btnAddtoJunkWhitelist.setVisibility(View.VISIBLE);
		btnShowCheckboxes.setVisibility(View.VISIBLE);
		spinBigNumber.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		findViewById(R.id.tvProgressUpdate).setVisibility(View.GONE);

		lvBigFiles.scrollTo(0, fileListAdapter.scrollY); // scroll to saved scrollY
		// pos to continue where you left off
		hasSearchedForFiles = true;

		// show dialog after the first search and set the boolean
		if (!GeneralUtils.getSharedPrefsJunkFinderAlertShown(this)) {

			JunkFinderUtils.showWarningDialog(this);
			GeneralUtils.setSharedPrefsJunkFinderAlertShown(JunkFinderActivity.this, true);

		}

	}

	// takes the position from the spinner and returns the filesize to search greater than
	private int positionToBytes(int selectedItemPosition) {

		// position of Spinner =>	0 => 3,	 1 => 5,2 => 10, 3 => 50, else 100 MB
		int convertedNumber = 0;

		// Sizes are in bytes. 3 * 1024 * 1024 = 3,145,728, and the largest, 100 MB, is
		// 104,857,600, which fits in an int. Any position other than 0–3, including no selection
		// (-1), maps to 100 MB.
		if (selectedItemPosition == 0)
			convertedNumber = 3 * 1024 * 1024;
		else if (selectedItemPosition == 1)
			convertedNumber = 5 * 1024 * 1024;
		else if (selectedItemPosition == 2)
			convertedNumber = 10 * 1024 * 1024;
		else if (selectedItemPosition == 3)
			convertedNumber = 50 * 1024 * 1024;
		else
			convertedNumber = 100 * 1024 * 1024;
		return convertedNumber;
	}

	Activity getInstance() {
		return this;
	}

	private void searchFiles() {

		fileLoader = new AsyncFileLoader();
		fileLoader.execute();

	}

	private void decideWhichPathsToTake() {

		List<StorageInfo> listStorage = StorageUtils.getStorageList();
		ArrayList<String> storagePaths = new ArrayList<String>();

		// goes through all the storages, but it only adds a new path to list if there are not duplicate/read only
		for (StorageInfo storage : listStorage) {

			// if its not readonly, go through list to see if its a duplicated
			if (!storage.readonly) {

				boolean addToList = true;
				for (String path : storagePaths) {

					// check if paths are the same
					if (storage.path.equals(path)) {

						addToList = false;
						break;
					}

				}

				if (addToList) {

					// add to list if flag is true
					storagePaths.add(storage.path);

				}
			}
		}

	}

	// loads the storage paths which will be searched
	private ArrayList<String> loadStoragePaths() {

		ArrayList<String> paths = new ArrayList<String>();

		// if just one storage available, take that
		if (justOneStorage) {

			// If no writable storage was found, the returned list is empty.
			if (listFilteredStorages.size() > 0) {

				paths.add(listFilteredStorages.get(0).path);

			}

		}
		// otherwise, check the storages which are selected with the checkboxes
		else {

			// If every box is unchecked, the returned list is empty.
			for (CheckBox cb : alStorageCheckboxes) {

				// if checked, add to list
				if (cb.isChecked())
					paths.add(cb.getTag().toString());

			}

		}

		return paths;

	}

	private Context getContext() {
		return this;
	}

	public class AsyncFileLoader extends AsyncTask<Void, JunkFinderProgressItem, Void> {

		/**
		 * Looked up when the task is created. searchFiles creates it on the UI thread after
		 * setContentView.
		 */
		TextView tvProgressUpdate = (TextView) findViewById(R.id.tvProgressUpdate);
		private String sProgress;

		@Override
		protected void onPreExecute() {

			progressBar.setVisibility(View.VISIBLE);
			tvProgressUpdate.setVisibility(View.VISIBLE);

		}

		@Override
		protected Void doInBackground(Void... params) {

			// search the selected storages for junk files
			listFiles = JunkFinderUtils.findFiles(getInstance(), installedPackages, loadStoragePaths(), this);
			return null;
		}

		/**
		 * Creates and shows the progress message for the parsing operations
		 * 
		 * @param progressItem
		 *            progressItem containing infos to be shown as message
		 */
		public void doProgress(JunkFinderProgressItem progressItem) {

			// publishProgress hands the item to onProgressUpdate, which runs on the UI thread, so
			// it is safe to call from the background search.
			publishProgress(progressItem);
		}

		@Override
		protected void onProgressUpdate(final JunkFinderProgressItem... progressItem) {

			super.onProgressUpdate(progressItem);

			// update progress with amount of scanned files and files found
			if (progressItem[0].currentOperation == JunkFinderProgressItem.SCANNING) {

				tvProgressUpdate.setText(progressItem[0].filesScanned + " " + getString(R.string.files_scanned) + "\n"
						+ progressItem[0].filesFound + " " + getString(R.string.files_found));

			}
			// if finished with dicts, show "almost done"
			else
				tvProgressUpdate.setText(getString(R.string.almost_done));

		}

		@Override
		protected void onPostExecute(Void v) {

			// hide the progress bar
			progressBar.setVisibility(View.GONE);

			liLaSettings.setVisibility(View.VISIBLE); // show the lila layout including the checkboxes

			// Order matters here. updateFiles replaces the adapter, and updateViews then scrolls
			// using that adapter's scrollY.
			updateFiles(); // update list (filter selected file types and junkfiles etc.)
			updateViews(); // update so results get displayed
		}
	}

}
