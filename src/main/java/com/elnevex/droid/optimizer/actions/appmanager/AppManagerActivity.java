/*
 * Lists the installed apps, lets the user sort, filter, check, stop, disable or whitelist them,
 * and has a privacy mode that counts apps asking for critical permissions. AsyncAppManagerLoader
 * first fills listAppManagerRow and hashAppManagerRow off the UI thread. It reports each app's
 * icon and a running count, then builds the adapter and sets up either the spinners or the privacy
 * controls. Later refreshes go through updateList, which after a 200 ms delay trims the rows to
 * packages still installed and builds a new adapter. That new adapter restores the scroll state
 * saved in onPause. Intent extras pick the mode once in onCreate.
 */
package com.elnevex.droid.optimizer.actions.appmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.settings.AppSettings;
import com.elnevex.droid.optimizer.settings.Statistics;
import com.elnevex.droid.optimizer.utils.CleanUtils;
import com.elnevex.droid.optimizer.utils.GeneralUtils;
import com.elnevex.droid.optimizer.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** Activity that displays a list of installed apps and options how to optimize/clean them. Also it can
 * display a list of security critical apps.
 * 
 */
public class AppManagerActivity extends Activity {

	private Context context;
	private AppManagerViews views;
	/**
	 * Rows in the order CleanUtils returns the packages; each is also in hashAppManagerRow under
	 * its package name, and both collections are replaced together.
	 */
	private List<AppManagerRow> listAppManagerRow;
	private HashMap<String, AppManagerRow> hashAppManagerRow;
	protected AppManagerListAdapter listAdapter;
	/**
	 * Position of the sort spinner, passed straight to the adapter; position 5 opens the system
	 * battery usage screen instead of sorting.
	 */
	private int sortBy = 0;

	/**
	 * Position of the filter spinner; setUpSpinners starts it at 1.
	 */
	private int filterApps = 0;
	/** amount of installed apps */
	public int appsCount = 0;
	private int deletedApps = 0;
	public ArrayList<String> whiteList;
	/** Amount of apps that target critical system permissions */
	private int criticalPermissionsApps = 0;
	/** For maintaining the scroll state of the list if user doesn't change the activity */
	public int scrollPosition = 0;
	/** For maintaining the scroll state of the list if user doesn't change the activity */
	public int scrollY = 0;
	/**
	 * Last sort position other than 5, so the spinner can go back to a real sort after the battery
	 * screen opens.
	 */
	private int lastSelection = 0;
	/** Checks if activity is starting the first time */
	private boolean creating = true;
	/** App Manager lists critical permission apps in privacy mode. */
	private boolean isPrivacy = false;
	/** Is whitelist active --> apps are only whitelisted */
	public static boolean whitelistAdder = false;
	/**
	 * Loaded only when the loader runs in privacy mode, so it stays null otherwise.
	 */
	public ArrayList<String> notSuspiciousList;
	private Statistics stats;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setUpViews, as Android accepts window features only before the window's
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		views = new AppManagerViews();
		views.setUpViews(AppManagerActivity.this);
		stats = new Statistics(AppManagerActivity.this);

		Intent intent = this.getIntent();
		
		// The field is static and outlives earlier instances, so it is reset here before a
		// "whitelist" extra can set it again.
		whitelistAdder = false;
		// If both extras are present, privacy wins and whitelist mode stays off.
		if (intent.hasExtra("privacy")){
			isPrivacy = true;
		}else if (intent.hasExtra("whitelist")){
			whitelistAdder = true;
		}
		
		// The disable-all control appears only with root access; the same flag is passed to
		// AppManagerUtils for every row.
		if (GeneralUtils.hasAppRootAccess(this)) {
			views.tvDisableAll.setVisibility(View.VISIBLE);
			rooted = true;
			views.tvDisableAll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewUtils.fadeInView(context, v, true);
					listAdapter.disableApps();
					updateList();
				}
			});
		}
		
		
		views.btnStopAll.setEnabled(true);
		views.btnStopAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listAdapter.stopApps();
				updateList();
				// Unchecking the select-all box fires its listener, which clears every row's check
				// and the adapter's checked-package list.
				views.chkboxCheckAll.setChecked(false);
			}
		});
		views.chkboxCheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (listAdapter !=null){
					if (listAdapter.getItems()!=null){
					
						for (AppManagerRow app : listAdapter.getItems()) {	
							app.setChecked(isChecked);
							if (isChecked){
								// The contains test keeps each package name at most once in the
								// checked list.
								if (!listAdapter.getListCheckedRows().contains(app.getPackageName())){
									listAdapter.getListCheckedRows().add(app.getPackageName());	
								}
							}else{
								listAdapter.getListCheckedRows().remove(app.getPackageName());
							}
						}
					}		
				}
				// Rows are redrawn so their checkboxes show the new state without rebuilding the
				// adapter.
				views.appList.invalidateViews();				
			}
		});
		AsyncAppManagerLoader loader = new AsyncAppManagerLoader();

		try {
			// Waits at most 100 milliseconds for the loader before continuing.
			loader.execute().get(100, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			// A timeout does not cancel the AsyncTask; loading carries on in the background and
			// onPostExecute still finishes the setup.
			e.printStackTrace();
		}
	}

	boolean rooted = false;


	@Override
	protected void onResume() {
		super.onResume();
		// The first resume is skipped because the loader fills the list; creating turns false in
		// the first onPause.
		if (!creating){
			updateList();
		}
	}

	@Override
	protected void onPause() {
		if (listAdapter != null) {
			// Saved here and applied by updateList after the adapter is replaced.
			scrollPosition = listAdapter.getScrollPosition();
			scrollY = listAdapter.getScrollY();
			appsCount = listAdapter.getGroupCount();
		}
		super.onPause();
		creating = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** Updates the list. It is called when an app was deleted or sort mode has changed. */
	public void updateList() {
		// Created on the calling UI thread, so the runnable also runs there after 200 ms.
		Handler han = new Handler();

		han.postDelayed(new Runnable() {
			@Override
			public void run() {

				// The return value is unused; the method replaces listAppManagerRow, which the new
				// adapter reads.
				addAppsToInstalledAppsList();
				if (isPrivacy){
					// Privacy mode ignores the spinners and always uses sort 4 and filter 1.
					listAdapter = new AppManagerListAdapter(AppManagerActivity.this, listAppManagerRow, 4, 1, whiteList, views.liLaButtonsForSelectedApps,views.reLaProcess);
				}else{
					listAdapter = new AppManagerListAdapter(AppManagerActivity.this, listAppManagerRow, sortBy, filterApps, whiteList, views.liLaButtonsForSelectedApps,views.reLaProcess);
				}
				

				views.appList.setAdapter(listAdapter);
				views.appList.scrollTo(0, scrollPosition);
				// Puts item scrollPosition at scrollY pixels from the top, as saved in onPause.
				views.appList.setSelectionFromTop(scrollPosition, scrollY);
			}
		}, 200);
	}

	void setUpSpinners() {
		// populating sort by spinner
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.spinner_sort_by, android.R.layout.simple_spinner_dropdown_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		views.spinnerSortBy.setAdapter(adapter);

		// populating filter spinner
		ArrayAdapter<CharSequence> adapterShow = ArrayAdapter.createFromResource(this, R.array.spinner_show, android.R.layout.simple_spinner_dropdown_item);
		adapterShow.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		views.spinnerFilter.setAdapter(adapterShow);

		views.spinnerSortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				sortBy = position;

				// The battery screen opens only if some activity resolves the intent, and the
				// spinner then returns to lastSelection.
				if (sortBy == 5) {
					Intent batteryUsageSettings = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
					ResolveInfo info = getPackageManager().resolveActivity(batteryUsageSettings, 0);

					if (info != null) {
						startActivity(batteryUsageSettings);
						views.spinnerSortBy.setSelection(lastSelection);
					}
				}

				listAdapter = new AppManagerListAdapter(getInstance(), listAppManagerRow, sortBy, filterApps, whiteList, views.liLaButtonsForSelectedApps,views.reLaProcess);
				views.appList.setAdapter(listAdapter);
				// Keeping 5 out of lastSelection means the restore above never lands on the
				// battery entry again.
				if (position != 5) {
					lastSelection = position;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		views.spinnerFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				filterApps = position;
				listAdapter = new AppManagerListAdapter(getInstance(), listAppManagerRow, sortBy, filterApps, whiteList, views.liLaButtonsForSelectedApps,views.reLaProcess);
				views.appList.setAdapter(listAdapter);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		if (isPrivacy){
			views.spinnerSortBy.setSelection(4);
		}
		views.spinnerFilter.setSelection(1);
	}

	public Context getContext() {
		return context;
	}
	
	/**
	 * The first time, it builds every row with loadAppInfo and saves the summed size unless in
	 * privacy mode. Later, it keeps only the known rows whose packages are still installed, in
	 * installed order. Packages missing from the hash are not added. It sums APK file sizes and
	 * saves statistics in both modes. Example: installed A, B, C with known rows A, C, D gives
	 * rows A, C; D is dropped and B stays absent.
	 */
	private List<AppManagerRow> addAppsToInstalledAppsList() {

		List<PackageInfo> installedApps = CleanUtils.getInstalledApps(this);

		long totalAppsSize = 0L;
		// Reset so the privacy recount below, or loadAppInfo's increments, start from zero.
		criticalPermissionsApps = 0;

		if (listAppManagerRow == null) {
			listAppManagerRow = new ArrayList<AppManagerRow>();
			hashAppManagerRow = new HashMap<String, AppManagerRow>();

			PackageManager pm = getPackageManager();
			this.whiteList = AppSettings.getWhiteList(this, false);
			
			for (PackageInfo app : installedApps) {
				loadAppInfo(app, pm, totalAppsSize);
				// loadAppInfo receives the total before this app; the sum is kept here from each
				// row's package size.
				totalAppsSize += hashAppManagerRow.get(app.packageName).getPackageSize();
			}

			if (!isPrivacy){
				// Save statistics
				stats.setAppsInstalledSize(totalAppsSize);
				stats.saveStatistics(false);
			}
			


		} else {
			List<AppManagerRow> actualApps = new ArrayList<AppManagerRow>();
			HashMap<String, AppManagerRow> actualHM = new HashMap<String, AppManagerRow>();

			for (int i = 0; i < installedApps.size(); i++) {
				PackageInfo app = installedApps.get(i);
				if (hashAppManagerRow.containsKey(app.packageName)) {
					actualApps.add(hashAppManagerRow.get(app.packageName));
					actualHM.put(app.packageName, hashAppManagerRow.get(app.packageName));
				}

				// Here the size is the APK file length on disk, which File.length reports as 0 if
				// the file is missing.
				File file = new File(app.applicationInfo.publicSourceDir);
				long packageSize = file.length();
				totalAppsSize += packageSize;
			}
			if (isPrivacy){
				for (AppManagerRow row : actualApps) {		
					if (notSuspiciousList.contains(row.getPackageName())){
						row.setNotSuspicious(true);
					}
					
					// An app counts only if it requests at least one critical permission and is
					// not marked not suspicious.
					if ((row.getAlRequestedPermissionsCritical() != null) && (row.getAlRequestedPermissionsCritical().size() > 0) && (!row.isNotSuspicious())) {
						criticalPermissionsApps++;
					}
				}
				views.updateSuspiciousAppsFoundTitle(criticalPermissionsApps);
			}
			
			hashAppManagerRow = actualHM;
			listAppManagerRow = actualApps;

			Statistics stats = new Statistics(this);
			stats.setAppsInstalledSize(totalAppsSize);
			stats.saveStatistics(false);
		}
		return listAppManagerRow;
	}

	private Drawable loadAppInfo(PackageInfo app, PackageManager pm, long totalAppsSize) {
		// The lookup below expects this call to have stored the row for app.packageName in
		// hashAppManagerRow. The int counter is passed by value, so the count is raised here, not
		// in AppManagerUtils.
		Drawable icon = AppManagerUtils.loadAppInfo(app, pm, totalAppsSize, context, notSuspiciousList, whiteList, rooted, isPrivacy, listAppManagerRow, listAdapter, criticalPermissionsApps, hashAppManagerRow);
		AppManagerRow row = hashAppManagerRow.get(app.packageName);
		if (!row.getAlRequestedPermissionsCritical().isEmpty() && !row.isNotSuspicious()) {
			criticalPermissionsApps++;
		}
		return icon;
	}

	/**
	 * Shows the privacy title with the current count. The button marks the checked apps as not
	 * suspicious and refreshes, so updateList's recount drops them from the title.
	 */
	private void setUpPrivacyStuff() {
		views.setUpPrivacyStuff(context, criticalPermissionsApps);
		views.btnNotSuspiciousApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.addAppsToNotSuspiciousList(listAdapter.getListCheckedRows(), getInstance(), notSuspiciousList, listAdapter.getItems());
				
				updateList();

				views.chkboxCheckAll.setChecked(false);
			}

		});
		updateList();
	}
	
	/**
	 * Returns the activity from inside anonymous and inner classes, where this is the inner
	 * object.
	 */
	private AppManagerActivity getInstance(){
		return this;
	}

	/** Doing the AppManagers work in an AsyncTask */
	private class AsyncAppManagerLoader extends AsyncTask<Void, DrawString, Void> {

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected synchronized Void doInBackground(Void... params) {
			loadApps();
			return null;
		}

		@Override
		protected void onProgressUpdate(DrawString... currentApp) {
			// set layout text + set layout drawable to running apps drawable
			if (currentApp != null) {
				super.onProgressUpdate(currentApp);
				// A progress step is shown only when both the icon and the text are present.
				if ((currentApp[0] != null) && (currentApp[0].getDrawable() != null) && (currentApp[0].getString() != null)) {
					views.ivLoadedApps.setImageDrawable(currentApp[0].getDrawable());
					views.ivLoadedAppsBig.setImageDrawable(currentApp[0].getDrawable());
					views.tvLoadedApps.setText(currentApp[0].getString());
				}
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after loadApps finishes, so the adapter gets the complete row
			// list.
			listAdapter = new AppManagerListAdapter(getInstance(), listAppManagerRow, sortBy, filterApps, whiteList, views.liLaButtonsForSelectedApps,views.reLaProcess);
			views.appList.setAdapter(listAdapter);
			views.ivLoadedApps.setVisibility(View.GONE);
			views.tvLoadedApps.setVisibility(View.GONE);
			views.ivLoadedAppsBig.setVisibility(View.GONE);

			if (!isPrivacy){
				views.spinnerFilter.setVisibility(View.VISIBLE);
				views.spinnerSortBy.setVisibility(View.VISIBLE);

				setUpSpinners();
			}else{
				setUpPrivacyStuff();
			}

			views.appList.setVisibility(View.VISIBLE);

			views.liLaButtonsForSelectedApps.setVisibility(View.VISIBLE);
			views.reLaTitle.setVisibility(View.VISIBLE);
			
			ViewUtils.setUpTitle(AppManagerActivity.this.getInstance(), views.reLaTitle, AppManagerActivity.this.getInstance());
			
			// whitelistAdder is static (the adapter reads it); onCreate sets it from the intent.
			if (whitelistAdder){
				// In whitelist mode the delete control becomes an add-to-whitelist action for the
				// checked apps.
				views.btnDeleteAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_whitelist_add));
				views.btnDeleteAll.setContentDescription(getString(R.string.add_to_whitelist));
				views.tvDeleteAll.setText(R.string.add_to_whitelist);
				views.btnDeleteAll.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						ViewUtils.fadeInView(getInstance(), v, true);
						// Disabled on the first press, before the checked apps are added and the
						// list refreshed.
						views.btnDeleteAll.setEnabled(false);
						AppUtils.addAppsToWhitelist(listAdapter.getListCheckedRows(), getInstance(), whiteList, listAdapter.getItems());
						updateList();
						
					}
				});
				views.tvWhiteListExplanation.setVisibility(View.VISIBLE);
				views.tvTitle.setText(context.getString(R.string.whitelist));
			}
		}
		
		/**
		 * Always rebuilds from scratch, replacing both collections and reloading the whitelist.
		 * The not-suspicious list is loaded only in privacy mode, before any row is built.
		 */
		private void loadApps(){
			
			long totalAppsSize;
			int counter;
			int appCount;

			listAppManagerRow = new ArrayList<AppManagerRow>();
			hashAppManagerRow = new HashMap<String, AppManagerRow>();

			PackageManager pm = getPackageManager();
			List<PackageInfo> installedApps = CleanUtils.getInstalledApps(getInstance());
			whiteList = AppSettings.getWhiteList(getInstance(), false);

			if (isPrivacy) {
				notSuspiciousList = AppSettings.getNotSuspiciousList(context);
			}
			totalAppsSize = 0L;
			counter = 1;
			appCount = installedApps.size();
			criticalPermissionsApps = 0;

			for (PackageInfo app : installedApps) {
				Drawable icon = loadAppInfo(app, pm, totalAppsSize);
				totalAppsSize += hashAppManagerRow.get(app.packageName).getPackageSize();
				// The counter starts at 1, so the third of 120 apps publishes the text "3 / 120".
				publishProgress(new DrawString(icon, counter + " / " + appCount));
				counter++;
			}

			// Privacy runs skip saving so only the full app list records the installed size.
			if (!isPrivacy){
				Statistics stats = new Statistics(getInstance());
				stats.setAppsInstalledSize(totalAppsSize);
				stats.saveStatistics(false);
			}
		}
		

	}

}
