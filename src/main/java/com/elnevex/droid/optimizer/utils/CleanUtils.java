/*
 * Cleans the device in one call by ending background processes, clearing caches and deleting
 * user-chosen folders, then folds the amounts freed into persisted statistics. Both one-click
 * entry points read AppSettings first, and each enabled step feeds either a result string or a
 * ResultInfoContainer. Running-process names come from ProcessManager and fall back to
 * ActivityManager or usage stats when it reports fewer than three names. The app-manager helpers
 * stop, uninstall-check, enable or disable packages, the last through a root shell. Uninstall
 * checks and toasts are posted on a Handler, so those callers need a thread with a Looper.
 */
package com.elnevex.droid.optimizer.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.actions.appmanager.AppManagerRow;
import com.elnevex.droid.optimizer.actions.appmanager.AppUtils;
import com.elnevex.droid.optimizer.actions.autoactions.actions.autocleanup.SelectedFolder;
import com.elnevex.droid.optimizer.main.resultinfo.ResultInfoContainer;
import com.elnevex.droid.optimizer.settings.AppSettings;
import com.elnevex.droid.optimizer.settings.Statistics;
import com.elnevex.droid.optimizer.settings.Tracking;
import com.elnevex.droid.optimizer.z_utils.ProcessManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CleanUtils {

	/**
	 * Result-display modes for oneClickClean; only SHOW_TOAST is tested there, so any other value
	 * appends the freed-memory line to the returned text.
	 */
	public final static int SHOW_DIALOG = 0;
	public final static int SHOW_TOAST = 1;
	public final static int SHOW_NIX = 2;

	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"M-d-yyyy HH:mm:ss");

	/**
	 * Builds a newline-separated summary of the enabled steps; freed memory is the available
	 * memory after the steps minus the value sampled before them, so it can come out negative.
	 */
	public static String oneClickClean(final Context cleanContext,
			int showResultDialog, boolean useWhitelist) {
		// Load Settings
		AppSettings poSettings = new AppSettings();
		poSettings.loadSettings(cleanContext);
		long availableMem = MemoryUtils.getAvailableMemory(cleanContext);
		int closedAppsCount = 0;
		String resultText = "";

		// Single-element arrays act as out-parameters, so deleteFolders can hand back both its
		// file count and its byte total.
		int[] deletedFiles = {0};
		long[] deletedSpace = {0};

		// close apps
		if (poSettings.isOneClickEndAppsChecked()) {
			// Passing null makes closeApps look up the running processes itself.
			closedAppsCount = closeApps(cleanContext, useWhitelist, null)
					.size();
			resultText += closedAppsCount + " "
					+ cleanContext.getString(R.string.apps_closed) + "\n";

		}

		if (poSettings.isOneClickCleanCacheChecked()) {
			String clearedCache = cleanCache(cleanContext);
			resultText += cleanContext.getString(R.string.cleared_cache) + ": "
					+ clearedCache + "\n";
		}
		if (poSettings.isOneClickDeleteFoldersChecked()) {
			resultText += deleteFolders(cleanContext, deletedFiles,
					deletedSpace);
		}
		availableMem = MemoryUtils.getAvailableMemory(cleanContext)
				- availableMem;
		String sAvailableMem = MemoryUtils.formatSizeToString(availableMem);

		// With SHOW_TOAST the memory line goes into a toast rather than the returned text; a
		// formatted size starting with '0' shows the plain done message instead.
		if (showResultDialog == SHOW_TOAST) {
			Handler han = new Handler();
			Runnable run = new Runnable() {
				public void run() {
					if (sAvailableMem.charAt(0) == '0') {
						Toast.makeText(cleanContext,
								cleanContext.getString(R.string.all_done),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(
								cleanContext,
								cleanContext.getString(R.string.new_free_memory)
										+ ": " + sAvailableMem + ".",
								Toast.LENGTH_LONG).show();
					}
				}
			};
			// Posted 500 ms later on a Handler tied to the calling thread's Looper, so the caller
			// must run on a Looper thread.
			han.postDelayed(run, 500);
		} else {
			resultText += "\n"
					+ cleanContext.getString(R.string.new_free_memory) + ": "
					+ sAvailableMem + ".";
		}

		// Statistics are loaded before being added to, so the totals accumulate across runs.
		Statistics stats = new Statistics(cleanContext);
		stats.loadStatistics();
		stats.setFreedMemoryEver(stats.getFreedMemoryEver() + availableMem);
		stats.setClosedAppsEver(stats.getClosedAppsEver() + closedAppsCount);
		if (poSettings.isOneClickDeleteFoldersChecked()) {
			// Integer division truncates to whole megabytes: 5,242,880 bytes adds 5, while
			// 1,048,575 bytes adds 0.
			stats.setDeletedFilesMB(stats.getDeletedFilesMB() + deletedSpace[0]
					/ 1024 / 1024);
		}
		stats.saveStatistics(true);

		return resultText;
	}

	/**
	 * Same steps as oneClickClean, but results go into a container, the caller may supply the
	 * process list, and memory is measured before the cache and folder steps.
	 */
	public static ResultInfoContainer oneClickCleanResultInfo(
			final Context cleanContext, int showResultDialog,
			boolean useWhitelist, ArrayList<String> runningProcesses) {

		long availableMem = MemoryUtils.getAvailableMemory(cleanContext);

		// Load Settings
		AppSettings poSettings = new AppSettings();
		poSettings.loadSettings(cleanContext);

		ResultInfoContainer resInfCon = new ResultInfoContainer();
		int[] deletedFiles = {0};
		long[] deletedSpace = {0};

		// close apps
		if (poSettings.isOneClickEndAppsChecked()) {

			// closedApps stays unassigned when ending apps is switched off, yet its size is read
			// below when the statistics are updated.
			resInfCon.closedApps = closeApps(cleanContext, useWhitelist,
					runningProcesses);
		}

		availableMem = MemoryUtils.getAvailableMemory(cleanContext)
				- availableMem;
		// Uses the magnitude of the change, so a drop of 3 bytes is recorded as 3 freed.
		if (availableMem < 0) {
			availableMem = availableMem * -1;
		}
		resInfCon.newFreeRAM = MemoryUtils.formatSizeToString(availableMem);

		resInfCon.alDeletedFiles = new ArrayList<String>();
		if (poSettings.isOneClickCleanCacheChecked()) {
			resInfCon.clearedCache = cleanCache(cleanContext);
		}

		if (poSettings.isOneClickDeleteFoldersChecked()) {
			deleteFolders(cleanContext, deletedFiles, deletedSpace);
			// Size and count are set only when at least one file was counted, leaving the
			// container's defaults otherwise.
			if (deletedFiles[0] != 0) {
				resInfCon.deletedFilesSize = MemoryUtils
						.formatSizeToString(deletedSpace[0]);

				resInfCon.deletedFiles = deletedFiles[0];
			}
		}
		Statistics stats = new Statistics(cleanContext);
		stats.setFreedMemoryEver(stats.getFreedMemoryEver() + availableMem);
		stats.setClosedAppsEver(stats.getClosedAppsEver()
				+ resInfCon.closedApps.size());
		if (deletedFiles[0] != 0) {
			stats.setDeletedFilesMB(stats.getDeletedFilesMB() + deletedSpace[0] / 1024 / 1024);
		}
		// freeRamInPercent equals 100 * available / total; with total 2,000,000 and available
		// 500,000 it is 100 / 4 = 25, and zero available gives 100 / Infinity = 0.
		double totalMemSize = MemoryUtils.getTotalRam();
		double availableMemo = MemoryUtils.getAvailableMemory(cleanContext) / 1024;
		double freeRamInPercent = 100 / (totalMemSize / availableMemo);
		int highestPercentage = (int) Math.round(freeRamInPercent);
		// Keeps only the best free-memory percentage ever seen.
		if (stats.getHighestPercentageEver() < highestPercentage) {
			stats.setHighestPercentageEver(highestPercentage);
		}

		stats.saveStatistics(true);
		return resInfCon;

	}

	/**
	 * Counts each selected folder's files before deleting it and adds both counts to the callers'
	 * arrays; returns "" for no selection, "\n" when nothing was counted, and a localized count
	 * and size line otherwise.
	 */
	public static String deleteFolders(Context cleanContext, int[] deletedFiles,
			long[] deletedSpace) {
		String resultText = "";
		// delete selected folders
		ArrayList<SelectedFolder> alSelectedFolders = SharedPrefsUtils
				.getSelectedFolderList(cleanContext);
		if (alSelectedFolders != null && alSelectedFolders.size() > 0) {
			for (SelectedFolder curSel : alSelectedFolders) {
				if (curSel != null && curSel.name != null) {
					File file = new File(curSel.name);
					// Counting must happen before deleteDirectory, because afterwards the files
					// are gone.
					deletedFiles[0] = deletedFiles[0]
							+ MemoryUtils.getFilesCount(file);
					deletedSpace[0] += MemoryUtils.deleteDirectory(file, null);
				}
			}
			// This newline is overwritten, not appended to, when any file was counted.
			resultText += "\n";
			if (deletedFiles[0] != 0) {
				resultText = cleanContext.getString(R.string.deleted_files)
						+ ": " + deletedFiles[0] + " ("
						+ MemoryUtils.formatSizeToString(deletedSpace[0]) + ")";
			}
		}
		return resultText;
	}

	/**
	 * Estimates cleared cache as the growth in free internal storage around the cleanup; below API
	 * 23 it trims this app's cache and asks PackageManager through reflection to free storage.
	 */
	public static String cleanCache(final Context cleanContext) {

		if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

			PackageManager pm = cleanContext.getPackageManager();


			Method[] methods = pm.getClass().getDeclaredMethods();

			// Free space is sampled before any deletion so the later difference covers every step.
			long clearedCacheMem = MemoryUtils.getAvailableInternalStorageSize();
			trimCache(cleanContext);
			for (Method m : methods) {
				if (m.getName().equals("freeStorage")) {
					try {
						// Long.MAX_VALUE asks for as much space as possible; only the first
						// declared method with this name is tried, and an argument mismatch throws
						// and is only logged.
						m.invoke(pm, Long.MAX_VALUE, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}

			for (Method m : methods) {
				if (m.getName().equals("freeStorageAndNotify")) {
					try {
						// The notifying variant is tried after freeStorage, again only its first
						// declared match.
						m.invoke(pm, Long.MAX_VALUE, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}

			long internalMemSize = MemoryUtils.getAvailableInternalStorageSize();

			// Can be negative if other writes consumed storage in between.
			long clearedCache = internalMemSize - clearedCacheMem;
			return MemoryUtils.formatSizeToString(clearedCache);
		}else{
			// API 23 and later skip all cleanup and return an unformatted "0".
			return "0";
		}
	}

	/**
	 * Deletes the entries directly inside this app's cache directory, ignoring each delete result
	 * and any listing failure.
	 */
	public static void trimCache(Context context) {
		File dir = context.getCacheDir();
		if (dir != null && dir.isDirectory()) {
			File[] children = dir.listFiles();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					File temp = children[i];
					// File.delete removes a directory only when it is empty.
					temp.delete();
				}
			}
		}
	}

	/**
	 * Kills each eligible process and returns only the names after whose kill available memory
	 * rose above the highest value seen so far.
	 */
	public static ArrayList<String> closeApps(final Context cleanContext,
			boolean useWhitelist, ArrayList<String> runningProcesses) {
		// A null list is replaced with a fresh query using the default 100-second usage window.
		if (runningProcesses == null) {
			runningProcesses = getRunningProcesses(cleanContext,
					0);
		}
		ActivityManager activityManager = (ActivityManager) cleanContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Get whitelist
		ArrayList<String> whiteList = AppSettings.getWhiteList(cleanContext,
				false);
		ArrayList<String> closedApps = new ArrayList<String>();

		if (activityManager == null) {
			Toast.makeText(cleanContext,
					cleanContext.getString(R.string.could_not_access_activity_manager),
					Toast.LENGTH_LONG).show();
		} else if (runningProcesses != null && runningProcesses.size() != 0) {
			long availableMem = MemoryUtils.getAvailableMemory(cleanContext);
			long newAvailableMem;
			// Kill apps not in whitelist and count them
			if (whiteList != null && useWhitelist) {

				for (String process : runningProcesses) {
					// Whitelisted names and nulls are skipped; the own-package check below only
					// decides whether a name is recorded.
					if (!whiteList.contains(process) && process != null) {
						if (activityManager != null && process != null) {
							activityManager.killBackgroundProcesses(process);
						}
						// Memory is resampled after each kill: with a baseline of 800 MB, a
						// reading of 820 MB records the process and becomes the new baseline,
						// while 810 MB afterwards would not be recorded.
						newAvailableMem = MemoryUtils
								.getAvailableMemory(cleanContext);
						if (availableMem < newAvailableMem && !process.contains("com.elnevex.droid.optimizer")) {
							availableMem = newAvailableMem;

							closedApps.add(process);
						}
					}
				}
			} else {

				// Without the whitelist, names containing this code's own package prefix are
				// neither killed nor recorded.
				for (String process : runningProcesses) {
					if (!process.contains("com.elnevex.droid.optimizer")) {
						activityManager.killBackgroundProcesses(process);
						newAvailableMem = MemoryUtils
								.getAvailableMemory(cleanContext);
						if (availableMem < newAvailableMem) {
							availableMem = newAvailableMem;

							closedApps.add(process);
						}
					}

				}

			}
		}
		// Empty when the ActivityManager is missing or no processes were found.
		return closedApps;
	}

	/**
	 * Returns running process or package names; timestamp is the usage-stats window in
	 * milliseconds, where 0 and 99 both select the 100-second default.
	 */
	public static ArrayList<String> getRunningProcesses(
			Context cleanContext, int timestamp) {
		ArrayList<String> runningProcesses = new ArrayList<String>();
		List<ProcessManager.Process> runningProcessesNew = ProcessManager
				.getRunningApps();
		for (ProcessManager.Process process : runningProcessesNew) {
			runningProcesses.add(process.name);
		}

		// Fewer than three names from ProcessManager are discarded in favour of a platform source.
		if (runningProcesses.size() < 3) {
			runningProcesses = new ArrayList<String>();
			// getRunningProcesses
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
				// Below API 22 the ActivityManager process list is used; on later versions usage
				// stats for recently used packages take its place.
				ActivityManager activityManager = (ActivityManager) cleanContext
						.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> runningProcessesOld = activityManager
						.getRunningAppProcesses();

				for (ActivityManager.RunningAppProcessInfo process : runningProcessesOld) {
					runningProcesses.add(process.processName);

				}
			} else {

				List<UsageStats> runningProcessesUsageStats = null;
				if (timestamp != 99) {
					runningProcessesUsageStats = getUsageStatsList(
							cleanContext, timestamp);
				} else {
					runningProcessesUsageStats = getUsageStatsList(
							cleanContext, 0);
				}
				// A null usage-stats result, as when access is refused, leaves the list empty.
				if (runningProcessesUsageStats != null) {
					for (UsageStats process : runningProcessesUsageStats) {
						if (process.getPackageName() != null) {
							runningProcesses.add(process.getPackageName());
						}
					}
				}
			}
		}

		return runningProcesses;
	}

	/**
	 * Kills eligible processes, then compares the earlier list with a fresh query through
	 * GeneralUtils to work out which apps closed.
	 */
	public static ArrayList<String> closeAppsAndGetNames(
			final Context cleanContext, boolean useWhitelist,
			ArrayList<String> runningProcesses) {
		ActivityManager activityManager = (ActivityManager) cleanContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Get whitelist
		ArrayList<String> whiteList = AppSettings.getWhiteList(cleanContext,
				false);

		if (runningProcesses == null) {
			runningProcesses = getRunningProcesses(cleanContext,
					0);
		}

		// Returns an empty list right after the toast, skipping both the kills and the comparison.
		if (activityManager == null) {
			Toast.makeText(cleanContext,
					cleanContext.getString(R.string.could_not_access_activity_manager),
					Toast.LENGTH_LONG).show();
			return new ArrayList<String>();
		} else if (runningProcesses != null) {
			// Kill apps not in whitelist
			if (whiteList != null && useWhitelist) {

				for (String process : runningProcesses) {
					if (!whiteList.contains(process) && activityManager != null && process != null) {
						activityManager.killBackgroundProcesses(process);
					}
				}
			} else {

				for (String process : runningProcesses) {
					if (!process.contains("com.elnevex.droid.optimizer")) {
						activityManager.killBackgroundProcesses(process);
					}
				}

			}
		}
		// The fresh query runs even when no list was available, so the comparison always uses a
		// newly sampled list.
		ArrayList<String> nowRunningProcesses = getRunningProcesses(
				cleanContext, 0);
		return GeneralUtils.compareListsAndReturnAlClosedApps(cleanContext,
				runningProcesses, nowRunningProcesses);

	}

	/**
	 * Returns true whenever no exception is thrown, including when the name contains this code's
	 * own package prefix and the kill is skipped; a null name throws inside the try and returns
	 * false.
	 */
	public static boolean killProcess(Context context, String packageName) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		boolean killed = false;
		try {
			if (!packageName.contains("com.elnevex.droid.optimizer")) {
				activityManager.killBackgroundProcesses(packageName);
			}
			killed = true;
		} catch (Exception e) {
		}

		return killed;
	}

	/**
	 * Count uses the default window and any fallback getRunningProcesses applies.
	 */
	public static int getRunningBackgroundProcessesCount(
			final Context cleanContext) {

		ArrayList<String> runningProcesses = getRunningProcesses(
				cleanContext, 0);

		return runningProcesses.size();
	}

	/**
	 * Asks PackageManager for all installed packages with their metadata.
	 */
	public static List<PackageInfo> getInstalledApps(final Context cleanContext) {

		final PackageManager pm = cleanContext.getPackageManager();
		return pm.getInstalledPackages(PackageManager.GET_META_DATA);
	}

	/*
	 * USED for APP MANAGER
	 */

	public static void deleteApps(ArrayList<String> listCheckedRows,
			Context context, List<AppManagerRow> items) {
		for (String packageName : listCheckedRows) {
			AppUtils.deleteApp(context, packageName);
		}
		// Verification is posted for later because the uninstall started by AppUtils may still be
		// pending.
		checkIfReallyDeleted(listCheckedRows, context, items);
	}

	/**
	 * After 10 seconds, every checked package PackageManager no longer finds is added once to the
	 * saved deleted-apps list.
	 */
	public static void checkIfReallyDeleted(
			final ArrayList<String> listCheckedRows, final Context context,
			final List<AppManagerRow> items) {

		Handler han = new Handler();
		Runnable run = new Runnable() {
			public void run() {
				ArrayList<String> alDeletedApps = AppSettings
						.getDeletedAppsList(context);
				PackageManager pm = context.getPackageManager();

				for (String deletedAppName : listCheckedRows) {
					try {
						// A NameNotFoundException is the signal that the package is gone; packages
						// still installed are left out.
						pm.getApplicationInfo(deletedAppName, 0);
					} catch (final PackageManager.NameNotFoundException e) {
						if (!alDeletedApps.contains(deletedAppName)) {
							alDeletedApps.add(deletedAppName);
						}
					}
				}

				AppSettings.saveDeletedAppsList(alDeletedApps, context, items);

			}
		};
		// 10,000 ms on a Handler for the calling thread's Looper.
		han.postDelayed(run, 10000);
	}

	/**
	 * Single-package form of checkIfReallyDeleted, saving with the one row instead of the list.
	 */
	public static void checkIfReallyDeletedOneApp(final String packageName,
			final Context context, final AppManagerRow appRow) {

		Handler han = new Handler();
		Runnable run = new Runnable() {
			public void run() {
				ArrayList<String> alDeletedApps = AppSettings
						.getDeletedAppsList(context);
				PackageManager pm = context.getPackageManager();

				try {
					pm.getApplicationInfo(packageName, 0);
				} catch (final PackageManager.NameNotFoundException e) {
					if (!alDeletedApps.contains(packageName)) {
						alDeletedApps.add(packageName);
					}
				}

				AppSettings.saveDeletedAppsList(alDeletedApps, context, appRow);

			}
		};
		han.postDelayed(run, 10000);
	}

	/**
	 * Returns every package whose kill call did not throw; whether each process actually ended is
	 * not checked.
	 */
	public static ArrayList<String> stopApps(
			ArrayList<String> listCheckedRows, Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ArrayList<String> alStoppedApps = new ArrayList<String>();
		for (String packageName : listCheckedRows) {
			try {
				activityManager.killBackgroundProcesses(packageName);
				alStoppedApps.add(packageName);
			} catch (Exception e) {
			}

		}

		return alStoppedApps;
	}

	/**
	 * Toggles each package, disabling enabled ones and enabling disabled ones, and returns those
	 * whose state flipped afterwards.
	 */
	public static ArrayList<String> disableApps(
			ArrayList<String> listCheckedRows, Context context,
			List<AppManagerRow> items) {
		ArrayList<String> alToggledApps = new ArrayList<String>();
		int disabledCount = 0;
		int disableTries = 0;
		try {
			for (String packageName : listCheckedRows) {
				boolean wasDisabled = isAppDisabled(context, packageName);
				// Only the disable direction counts toward the toast totals; re-enabled apps are
				// returned but not counted.
				if (wasDisabled == false) {
					startDisableAppProcess(packageName, true);
					disableTries++;
					if (isAppDisabled(context, packageName)) {
						disabledCount++;
						alToggledApps.add(packageName);
					}
				} else {
					startDisableAppProcess(packageName, false);
					if (!isAppDisabled(context, packageName)) {
						alToggledApps.add(packageName);
					}
				}
			}

			// Three disable attempts with one success show a count of 1; three attempts with none
			// succeeding show the failure toast.
			if (disabledCount > 0) {
				Toast.makeText(
						context,
						context.getString(R.string.disabled_apps)
								+ ": " + disabledCount, Toast.LENGTH_SHORT).show();
			} else if (disableTries > 0) {
				Toast.makeText(context,
						context.getString(R.string.could_not_disable),
						Toast.LENGTH_SHORT).show();
			}
		} catch (IOException e) {
			// An IOException ends the loop, so later packages are not toggled, though
			// already-toggled ones are still returned.
			e.printStackTrace();
			Toast.makeText(context,
					context.getString(R.string.could_not_disable),
					Toast.LENGTH_SHORT).show();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return alToggledApps;

	}

	/**
	 * Anything whose sourceDir lies outside /data/ is treated as installed on external storage.
	 */
	public static boolean isInstalledOnSd(ApplicationInfo applicationInfo) {
		return (!applicationInfo.sourceDir.startsWith("/data/"));
	}

	/**
	 * Turns the packages used in the last 30 seconds, or whatever source getRunningProcesses falls
	 * back to, into ApplicationInfo entries.
	 */
	public static ResultInfoContainer setUpResultInfoContainerRunningApps(
			Context fragContext) {
		ResultInfoContainer resInfCon;
		resInfCon = new ResultInfoContainer();

		ArrayList<String> runningProcesses = getRunningProcesses(fragContext,
				30000);

		ArrayList<ApplicationInfo> alRunningApps = new ArrayList<ApplicationInfo>();

		for (String app : runningProcesses) {
			try {
				PackageInfo pack = fragContext.getPackageManager()
						.getPackageInfo(app, 0);
				alRunningApps.add(pack.applicationInfo);
			} catch (PackageManager.NameNotFoundException e) {
				// Names that do not resolve to an installed package, such as some process names,
				// are logged and skipped.
				e.printStackTrace();
			}
		}

		resInfCon.appsInfos = alRunningApps;
		return resInfCon;
	}

	/**
	 * Membership test against the supplied list; a null list throws.
	 */
	public static boolean isAppRunning(Context cleanContext,
			String packageName, int timestamp,
			ArrayList<String> runningProcesses) {
		return runningProcesses.contains(packageName);
	}

	/*
	 * USAGE STATS
	 */

	@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
	public static List<android.app.usage.UsageStats> getUsageStatsList(
			Context context, int timeStampIntervall) {
		// Queries usage stats over the last timeStampIntervall milliseconds and keeps entries last
		// used inside that window; returns null below API 22, without a manager, on a null query
		// result or a SecurityException.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			try {
				UsageStatsManager mUsageStatsManager = getUsageStatsManager(context);

				long ts = System.currentTimeMillis();
				// 0 selects the default of 100,000 ms.
				if (timeStampIntervall == 0) {
					timeStampIntervall = 1000 * 100;
				}
				if (mUsageStatsManager != null) {
					List<android.app.usage.UsageStats> usageStats = mUsageStatsManager
							.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
									ts - timeStampIntervall, ts);

					List<android.app.usage.UsageStats> list = new ArrayList<android.app.usage.UsageStats>();

					// INTERVAL_BEST buckets can reach past the window, so each entry is filtered
					// again: with 100,000 ms, one last used 40,000 ms ago is kept and one 150,000
					// ms ago is dropped.
					if (usageStats != null) {
						for (UsageStats app : usageStats) {
							// keep only apps used within the interval
							if (ts - app.getLastTimeStamp() < timeStampIntervall) {
								list.add(app);
							}
						}
						return list;
					}
				}
			} catch (SecurityException e) {

			}
		}
		return null;
	}

	/**
	 * Logs each entry's package and foreground time at debug level; a null list throws.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
	public static void printUsageStats(
			List<android.app.usage.UsageStats> usageStatsList) {
		Log.d("%%%", "print usage");
		for (android.app.usage.UsageStats u : usageStatsList) {
			Log.d("%%%",
					"Pkg: " + u.getPackageName() + "\tForegroundTime: "
							+ u.getTotalTimeInForeground()

			);
		}

	}

	public static UsageStatsManager getUsageStatsManager(final Context context) {
		return (UsageStatsManager) context
				.getSystemService(Context.USAGE_STATS_SERVICE);
	}

	/**
	 * True unless the usage-stats app-op for this package is MODE_ALLOWED, so MODE_DEFAULT also
	 * reports that permission is needed.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
	public static boolean needPermissionForBlocking(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(), 0);
			AppOpsManager appOpsManager = (AppOpsManager) context
					.getSystemService(Context.APP_OPS_SERVICE);
			int mode = appOpsManager.checkOpNoThrow(
					AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid,
					applicationInfo.packageName);
			return (mode != AppOpsManager.MODE_ALLOWED);

		} catch (PackageManager.NameNotFoundException e) {
			// If this app's own package cannot be found, permission is reported as needed.
			return true;
		}
	}

	/*
	 * DISABLE APP BELOW
	 */

	public static boolean disableApp(Context context, AppManagerRow row,
			TextView tvDisableThisApp) {

		// Icons are sized to 32 dp so the compound drawable's bounds are set explicitly.
		int drawableSize = (int) GeneralUtils.getDpSize(context, 32);

		// Toggles the row's package and updates the label and icon to offer the opposite action
		// next; true means the shell command ran without throwing.
		if (!isAppDisabled(context, row.getPackageName())) {
			try {
				startDisableAppProcess(row.getPackageName(), true);

				Drawable drawDel = context.getResources().getDrawable(
						R.drawable.ic_check);
				drawDel.setBounds(0, 0, drawableSize, drawableSize);
				tvDisableThisApp.setCompoundDrawables(drawDel, null, null, null);
				tvDisableThisApp.setText(context.getResources().getString(
						R.string.enable_this_app));

				return true;
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(context, "exit code err = " + e,
						Toast.LENGTH_SHORT).show();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			try {
				startDisableAppProcess(row.getPackageName(), false);

				Drawable drawDel = context.getResources().getDrawable(
						R.drawable.ic_close);
				drawDel.setBounds(0, 0, drawableSize, drawableSize);
				tvDisableThisApp.setCompoundDrawables(drawDel, null, null, null);
				tvDisableThisApp.setText(context.getResources().getString(
						R.string.disable_this_app));

				return true;
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(context, "exit code err = " + e,
						Toast.LENGTH_SHORT).show();

			} catch (InterruptedException e) {
				e.printStackTrace();
				Toast.makeText(context, "exit code err = " + e,
						Toast.LENGTH_SHORT).show();
			}
		}
		// Reached only after an exception in either branch; the TextView is left unchanged.
		return false;
	}

	/**
	 * Opens a root shell with su and runs pm disable or pm enable for the package, blocking until
	 * the shell exits; the exit code is not checked.
	 */
	public static void startDisableAppProcess(String packageName,
			boolean disable) throws IOException, InterruptedException {
		if (disable) {

			Process p = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(p.getOutputStream());

			os.writeBytes("pm disable " + packageName + "\n");

			// Without exit the su shell would keep reading, and waitFor below would never return.
			os.writeBytes("exit\n");
			os.flush();

			// waitFor is what lets callers re-check the enabled state right after this returns.
			p.waitFor();
			p.destroy();
		} else {
			Process p = Runtime.getRuntime().exec("su");

			DataOutputStream os = new DataOutputStream(p.getOutputStream());

			os.writeBytes("pm enable " + packageName + "\n");

			os.writeBytes("exit\n");
			os.flush();

			p.waitFor();
			p.destroy();

		}

	}

	/**
	 * getApplicationEnabledSetting throws IllegalArgumentException for an unknown package.
	 */
	public static boolean isAppDisabled(Context context, String packageName) {

		int disabledSettingInt = context.getPackageManager()
				.getApplicationEnabledSetting(packageName);

		// Only COMPONENT_ENABLED_STATE_DISABLED counts, so states such as DISABLED_USER report as
		// not disabled.
		return disabledSettingInt == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
	}

	/**
	 * Adds the closed apps to two separately stored stopped-app maps, each by load, merge and
	 * save, so both keep counts across calls.
	 */
	public static void saveClosedAppsInfo(Context context,
			ArrayList alClosedApps) {

		// stopped apps
		HashMap<String, Integer> hmStoppedApps = Tracking
				.getStoppedAppsList(context);
		Tracking.addAllToStoppedAppsList(hmStoppedApps, alClosedApps);

		Tracking.saveStoppedAppsList(hmStoppedApps, context);

		// stopped apps for tracking
		hmStoppedApps = Tracking.getStoppedAppsListForTracking(context);
		Tracking.addAllToStoppedAppsListTracking(hmStoppedApps, alClosedApps);

		// The tracking map is saved independently of the first one.
		Tracking.saveStoppedAppsListForTracking(hmStoppedApps, context);
	}

	/**
	 * Single-package form of saveClosedAppsInfo, updating both stored maps in the same order.
	 */
	public static void saveClosedAppsInfoSingleApp(Context context,
			String packageName) {
		// stopped apps
		HashMap<String, Integer> hmStoppedApps = Tracking
				.getStoppedAppsList(context);

		Tracking.addToStoppedAppsList(hmStoppedApps, packageName);

		Tracking.saveStoppedAppsList(hmStoppedApps, context);

		hmStoppedApps = Tracking.getStoppedAppsListForTracking(context);

		Tracking.addToStoppedAppsListForTracking(hmStoppedApps, packageName);

		Tracking.saveStoppedAppsListForTracking(hmStoppedApps, context);

	}

}
