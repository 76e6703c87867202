/*
 * Static helpers for the app manager and junk finder: sorting and filtering lists of
 * AppManagerRow, counting an app's requested permissions, totalling the on-disk size of junk
 * files, testing system-app flags and stretching a ListView to fit all its rows. sortBy and
 * filterApps each take a row list and return either that same list or a new one. sortBy's
 * permission mode scores rows through getPermissionLength, which asks PackageManager for
 * permissions whenever a row holds none, and that mode also stores fetched permissions back on
 * rows. The class holds no mutable state of its own, so the methods can be called in any order.
 */
package com.elnevex.droid.optimizer.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elnevex.droid.optimizer.actions.appmanager.AppManagerRow;
import com.elnevex.droid.optimizer.actions.junkfinder.JunkGroup;
import com.elnevex.droid.optimizer.actions.junkfinder.JunkItem;
import com.elnevex.droid.optimizer.settings.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListUtils {

	/**
	 * Returns the rows ordered by the SORT_BY mode: 0 name ascending, 1 package size descending, 2
	 * and 3 install or update time newest first, 4 permission score descending; each mode first
	 * runs a pass that may return the input list unchanged, otherwise builds a new list by
	 * insertion sort.
	 */
	public static List<AppManagerRow> sortBy(List<AppManagerRow> listOldAppRows,
			final int SORT_BY, Context context) {
		// Mode -1 means no sorting and hands back the caller's own list; any other code not
		// matched by the switch returns an empty new list.
		if (SORT_BY == -1) {
			return listOldAppRows;
		}
		List<AppManagerRow> listSortedAppRows = new ArrayList<AppManagerRow>();
		boolean isSorted = true;

		switch (SORT_BY) {
		case 0: // by name
			for (int i = 0; i < listOldAppRows.size(); i++) {
				AppManagerRow appRow = listOldAppRows.get(i);
				if (listOldAppRows.get(i) == null
						|| appRow.getName().compareToIgnoreCase(listOldAppRows.get(i)
								.getName()) >= 0) {
					isSorted = false;
					break;
				} else {
					isSorted = true;
				}
			}
			if (isSorted == false) {
				// Insertion pass: each row goes before the first sorted entry whose name is equal
				// or greater ignoring case, e.g. inserting "c" into [b, d] fails against "b", then
				// lands at index 1 giving [b, c, d].
				for (int i = 0; i < listOldAppRows.size(); i++) {
					AppManagerRow appRow = listOldAppRows.get(i);
					String name = appRow.getName();
					for (int j = 0; j < listSortedAppRows.size(); j++) {
						if (name.compareToIgnoreCase(listSortedAppRows.get(j)
								.getName()) <= 0) {
							listSortedAppRows.add(j, appRow);
							break;
						}

						// Reached only when the name is greater than entry j; once j is the last
						// index the row belongs at the end, so it is appended.
						if (listSortedAppRows.size() < j + 2) {
							listSortedAppRows.add(appRow);
							break;
						}
					}
					// The inner loop never runs while the sorted list is empty, so the first row
					// is added here.
					if (listSortedAppRows.size() == 0) {
						listSortedAppRows.add(appRow);
					}
				}
			} else {
				return listOldAppRows;
			}
			break;

		case 1: // by package size
			int count = 0;
			// Walks adjacent pairs through count, staying sorted only while each package size is
			// strictly larger than the next one.
			for (AppManagerRow appRow : listOldAppRows) {
				if (listOldAppRows.size() > count + 1) {
					if (appRow.getPackageSize() > listOldAppRows
							.get(count + 1).getPackageSize()) {
						isSorted = true;
						count++;
					} else {
						isSorted = false;
						break;
					}
				} else {
					isSorted = false;
					break;
				}
			}
			if (isSorted == false) {
				for (AppManagerRow appRow : listOldAppRows) {
					// Strict > means a row with a size equal to an existing entry goes after it,
					// keeping equal sizes in input order.
					for (int j = 0; j < listSortedAppRows.size(); j++) {
						if (appRow.getPackageSize() > listSortedAppRows.get(j)
								.getPackageSize()) {
							listSortedAppRows.add(j, appRow);
							break;
						}
						if (j + 1 == listSortedAppRows.size()) {
							listSortedAppRows.add(appRow);
							break;
						}
					}
					if (listSortedAppRows.size() == 0) {
						listSortedAppRows.add(appRow);
					}
				}
			} else {
				return listOldAppRows;
			}
			break;

		case 2: // by first install time
			// Reset count;
			count = 0;
			for (AppManagerRow appRow : listOldAppRows) {
				if (listOldAppRows.size() > count + 1) {
					if (appRow.getFirstInstallTime() >= listOldAppRows.get(
							count + 1).getFirstInstallTime()) {
						isSorted = true;
						count++;
					} else {
						isSorted = false;
						break;
					}
				} else {
					isSorted = false;
					break;
				}
			}
			if (isSorted == false) {
				for (AppManagerRow appRow : listOldAppRows) {
					for (int j = 0; j < listSortedAppRows.size(); j++) {
						// With >= a row ties with an entry and is placed before it, so rows with
						// equal install times end up in reverse input order.
						if (appRow.getFirstInstallTime() >= listSortedAppRows
								.get(j).getFirstInstallTime()) {
							listSortedAppRows.add(j, appRow);
							break;
						}
						if (j + 1 == listSortedAppRows.size()) {
							listSortedAppRows.add(appRow);
							break;
						}
					}
					if (listSortedAppRows.size() == 0) {
						listSortedAppRows.add(appRow);
					}
				}
			} else {
				return listOldAppRows;
			}
			break;

		case 3: // by last update time
			// Reset count;
			count = 0;
			for (AppManagerRow appRow : listOldAppRows) {
				if (listOldAppRows.size() > count + 1) {
					if (appRow.getLastUpdateTime() >= listOldAppRows.get(
							count + 1).getLastUpdateTime()) {
						isSorted = true;
						count++;
					} else {
						isSorted = false;
						break;
					}
				} else {
					isSorted = false;
					break;
				}
			}
			if (isSorted == false) {
				for (AppManagerRow appRow : listOldAppRows) {
					for (int j = 0; j < listSortedAppRows.size(); j++) {
						// Same newest-first insertion as the install-time mode, keyed on last
						// update time.
						if (appRow.getLastUpdateTime() >= listSortedAppRows
								.get(j).getLastUpdateTime()) {
							listSortedAppRows.add(j, appRow);
							break;
						}
						if (j + 1 == listSortedAppRows.size()) {
							listSortedAppRows.add(appRow);
							break;
						}
					}
					if (listSortedAppRows.size() == 0) {
						listSortedAppRows.add(appRow);
					}
				}
			} else {
				return listOldAppRows;
			}
			break;
			
		
			
		case 4: // by critical permissions, then permission count
			int permsOne = 0;
			int permsTwo = 0;
			count = 0;
			for (AppManagerRow appRow : listOldAppRows) {
				if (listOldAppRows.size() > count + 1) {
					permsOne = getPermissionLength(
							appRow.getRequestedPermissions(), context,
							appRow.getPackageName());

					// Score = requested permission count + 100 per critical permission, so an app
					// with 3 permissions of which 2 are critical scores 3 + 200 = 203 and outranks
					// one with 50 ordinary permissions.
					permsOne += appRow.getAlRequestedPermissionsCritical()
							.size() * 100;
					permsTwo = getPermissionLength(
							listOldAppRows.get(count + 1)
									.getRequestedPermissions(), context,
							listOldAppRows.get(count + 1).getPackageName());
					permsTwo += listOldAppRows.get(count + 1)
							.getAlRequestedPermissionsCritical().size() * 100;
					if (permsOne >= permsTwo) {
						isSorted = true;
						count++;
					} else {
						isSorted = false;
						break;
					}
				} else {
					isSorted = false;
					break;
				}
			}
			if (isSorted == false) {
				PackageManager packageManager = context.getPackageManager();
				for (AppManagerRow appRow : listOldAppRows) {
					// Rows without a permission array get one from PackageManager and keep it, so
					// later score lookups read the array instead of querying again; an unknown
					// package is logged and stays null.
					if (appRow.getRequestedPermissions() == null) {
						PackageInfo packageInfo;
						try {
							packageInfo = packageManager.getPackageInfo(
									appRow.getPackageName(), 0);
							PackageInfo packageInfos = packageManager
									.getPackageInfo(
											packageInfo.applicationInfo.packageName,
											PackageManager.GET_PERMISSIONS);
							appRow.setRequestedPermissions(packageInfos.requestedPermissions);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
					for (int j = 0; j < listSortedAppRows.size(); j++) {
						// At the last index the row is either put before that entry or appended,
						// so every row is placed once the scan reaches the end.
						if (listSortedAppRows.size() == j + 1
								|| listSortedAppRows.size() == 0) {
							permsOne = getPermissionLength(
									appRow.getRequestedPermissions(), context,
									appRow.getPackageName());
							permsOne += appRow
									.getAlRequestedPermissionsCritical().size() * 100;

							permsTwo = getPermissionLength(
									listSortedAppRows.get(j)
											.getRequestedPermissions(),
									context, listSortedAppRows.get(j).getPackageName());
							permsTwo += listSortedAppRows.get(j)
									.getAlRequestedPermissionsCritical().size() * 100;

							if (permsOne >= permsTwo) {
								listSortedAppRows.add(j, appRow);
							} else {
								listSortedAppRows.add(appRow);
							}
							break;
						}
						// For earlier indexes the row is inserted before the first entry it scores
						// at least as high as.
						permsOne = getPermissionLength(
								appRow.getRequestedPermissions(), context,
								appRow.getPackageName());
						permsOne += appRow.getAlRequestedPermissionsCritical()
								.size() * 100;
						permsTwo = getPermissionLength(
								listSortedAppRows.get(j)
										.getRequestedPermissions(), context,
								listSortedAppRows.get(j).getPackageName());
						permsTwo += listSortedAppRows.get(j)
								.getAlRequestedPermissionsCritical().size() * 100;
						if (permsOne >= permsTwo) {
							listSortedAppRows.add(j, appRow);
							break;
						}
					}
					if (listSortedAppRows.size() == 0) {
						listSortedAppRows.add(appRow);
					}
				}
			} else {
				return listOldAppRows;
			}
			break;
		}
		return listSortedAppRows;
	}
	
	

	/**
	 * Counts permissions from the given array when present; with a null array it reads the
	 * package's requested permissions from PackageManager, giving 0 if the package declares none
	 * or is not installed.
	 */
	public static int getPermissionLength(String[] sPermi, Context context,
			String sPackagename) {
		int iLength = 0;
		if (sPermi == null) {
			PackageInfo packageInfo;
			try {
				packageInfo = context.getPackageManager().getPackageInfo(
						sPackagename, PackageManager.GET_PERMISSIONS);
				iLength = packageInfo.requestedPermissions != null ? packageInfo.requestedPermissions.length
						: 0;

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			iLength = sPermi.length;
		}
		return iLength;
	}

	public static String getArrayListItemsSizeInNice(
			ArrayList<JunkItem> alJunkItems) {
		long overall = 0;
		for (JunkItem junkItem : alJunkItems) {
			File file = new File(junkItem.getLocation());
			// File.length gives 0 for a path that does not exist, so items already deleted add
			// nothing to the total.
			overall += file.length();
		}
		// The byte total is turned into display text by MemoryUtils.formatSizeToString.
		return MemoryUtils.formatSizeToString(overall);
	}
	
	
	public static String getArrayListGroupsSizeInNice(
			ArrayList<JunkGroup> alJunkGroup) {
		long iOverall = 0;
		for (JunkGroup junkGroup : alJunkGroup) {
			for (JunkItem junkItem : junkGroup.getAlJunkItems()) {
				File file = new File(junkItem.getLocation());
				// Sums every item of every group in bytes before formatting once.
				iOverall += file.length();
			}
		}
		return MemoryUtils.formatSizeToString(iOverall);
	}
	
	
	public static int getArrayListGroupsSizeInMB(
			ArrayList<JunkGroup> alJunkGroup) {
		int iOverall = 0;
		for (JunkGroup junkGroup : alJunkGroup) {
			for (JunkItem junkItem : junkGroup.getAlJunkItems()) {
				File file = new File(junkItem.getLocation());
				// Each file is cut down to whole megabytes before adding, so files under 1 MB add
				// nothing: two 1.5 MB files give 1 + 1 = 2, not 3.
				iOverall += file.length()/1024/1024;
			}
		}
		return iOverall;
	}

	private static final int INSTALL_TIME_BUFFER = 4 * 60 * 1000000;
	
	/**
	 * Narrows the rows by showApps: 1 non-system, 2 system, 3 package name found in running
	 * processes, 4 whitelisted, 5 on SD card, 6 not on SD card, 7 disabled; any other value
	 * returns the same list object that was passed in.
	 */
	public static List<AppManagerRow> filterApps(Context context,
			List<AppManagerRow> items, int showApps) {
		List<AppManagerRow> filtertedItems = items;

		PackageManager pm = context.getPackageManager();
		long systemUIInstallTime = 0;
		try {
			PackageInfo systemUIInfo = pm.getPackageInfo(
					"com.android.systemui", 0);
			systemUIInstallTime = systemUIInfo.firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		switch (showApps) {
		case 1:
			filtertedItems = new ArrayList<AppManagerRow>();
			for (AppManagerRow item : items) {
					if (!item.isSystemApp()) {
						filtertedItems.add(item);
					}
			}
			break;
		case 2:
			filtertedItems = new ArrayList<AppManagerRow>();
			for (AppManagerRow item : items) {
				if (item.isSystemApp()) {
					filtertedItems.add(item);
				}
			}
			break;
		case 3:
			// Running processes are fetched once and matched by package name.
			final ArrayList<String> runningProcesses = CleanUtils
					.getRunningProcesses(context, 0);
			filtertedItems = new ArrayList<AppManagerRow>();
			for (AppManagerRow item : items) {
					if (runningProcesses.contains(item.getPackageName())) {
						filtertedItems.add(item);
					}
			}
			break;
		case 4:
			ArrayList<String> whitelist = AppSettings.getWhiteList(context, false);
			filtertedItems = new ArrayList<AppManagerRow>();
			// With no whitelist stored the result stays an empty list.
			if (whitelist != null) {
				for (AppManagerRow item : items) {
					if (whitelist.contains(item.getPackageName())) {
						filtertedItems.add(item);
					}
				}
			}
			break;
			
		case 5:
			filtertedItems = new ArrayList<AppManagerRow>();
			for (AppManagerRow item : items) {
				if (item.isInstalledOnSdCard()) {
					filtertedItems.add(item);
				}
			}
			break;
		case 6:
			filtertedItems = new ArrayList<AppManagerRow>();
			for (AppManagerRow item : items) {
				if (!item.isInstalledOnSdCard()) {
					filtertedItems.add(item);
				}
			}
			break;
			
		case 7:
			filtertedItems = new ArrayList<AppManagerRow>();
			for (AppManagerRow item : items) {
				// CleanUtils checks each package separately, so this mode does one lookup per row.
				if (CleanUtils.isAppDisabled(context, item.getPackageName())) {
					filtertedItems.add(item);
				}
			}
			break;
		}
		return filtertedItems;
	}

	public static boolean isSystemApp(ApplicationInfo appinfo) {
		// Updated system apps carry FLAG_UPDATED_SYSTEM_APP, so either flag alone makes the app
		// count as system.
		return ((appinfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (appinfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
	}

	/****
	 * Method for Setting the Height of the ListView dynamically.
	 *****/
	public static boolean setListViewHeightBasedOnItems(ListView listView) {

		if (listView == null) {
			return false;
		}

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {

			int numberOfItems = listAdapter.getCount();

			if (numberOfItems > 0) {
				// Get total height of all items.
				int totalItemsHeight = 0;
				for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
					// Passing null for convertView makes the adapter build a fresh view for each
					// position, so measuring does not disturb rows already on screen.
					View item = listAdapter.getView(itemPos, null, listView);
					if (item != null) {
						// Gives the detached view layout params before it is measured.
						item.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
						// A measure spec of 0 is UNSPECIFIED with size 0, so each view reports its
						// natural height.
						item.measure(0, 0);
	
						totalItemsHeight += item.getMeasuredHeight();
					}
				}

				// Get total height of all item dividers.
				int totalDividersHeight = listView.getDividerHeight()
						* (numberOfItems - 1);

				// Set list height.
				ViewGroup.LayoutParams params = listView.getLayoutParams();
				// For 3 rows of 50 px and a 2 px divider the list becomes 150 + 2 * 2 = 154 px
				// tall, enough to show every row without scrolling.
				params.height = totalItemsHeight + totalDividersHeight;
				listView.setLayoutParams(params);
				listView.requestLayout();
			}

			// True means an adapter was found, even when it had no items and the height was left
			// alone; false means no view or no adapter.
			return true;

		} else {
			return false;
		}

	}
	
}
