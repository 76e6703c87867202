/*
 * Acts on the apps checked in the app manager: uninstall through the system dialog, uninstall with
 * root, add to the whitelist, or mark as not suspicious. The root path blocks on each package
 * until its shell exits, then checks which packages are gone and rebuilds the list. The two list
 * methods update the rows in place, save the whole list and report by toast.
 */
package com.elnevex.droid.optimizer.actions.appmanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.settings.AppSettings;
import com.elnevex.droid.optimizer.utils.CleanUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {

	/**
	 * Opens the system's uninstall dialog for the package. The user decides there, so the app may
	 * still be installed afterwards (CleanUtils.checkIfReallyDeleted looks later).
	 */
	public static void deleteApp(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		context.startActivity(intent);
	}

	/**
	 * Root only: uninstalls the checked packages with "pm uninstall" in an su shell, records the
	 * ones that are gone (CleanUtils.checkIfReallyDeleted) and rebuilds the list.
	 */
	public static void deleteAppsRoot(ArrayList<String> listCheckedRows, AppManagerActivity activity,
			List<AppManagerRow> items, AppManagerListAdapter adapter) {
		// One su process per package, each waited for, so this takes as long as all uninstalls
		// together; an error for one package is printed and the loop moves on.
		for (String packageName : listCheckedRows) {
			try {
				Process p = Runtime.getRuntime().exec("su");
				DataOutputStream os = new DataOutputStream(p.getOutputStream());
				os.writeBytes("pm uninstall " + packageName + "\n");
				os.writeBytes("exit\n");
				os.flush();
				p.waitFor();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		CleanUtils.checkIfReallyDeleted(listCheckedRows, activity, items);
		// Scroll position and group count are taken from the adapter before updateList rebuilds
		// it.
		activity.scrollPosition = adapter.getScrollPosition();
		activity.scrollY = adapter.getScrollY();
		activity.appsCount = adapter.getGroupCount();
		activity.updateList();
	}

	/** Whitelist mode: puts the checked apps on the whitelist, marks their rows and saves it. */
	public static void addAppsToWhitelist(ArrayList<String> listCheckedRows, AppManagerActivity activity,
			ArrayList<String> whiteList, List<AppManagerRow> items) {
		// Only rows present in items are marked, and the list gains no duplicates. Example: 3
		// checked with one already listed grows the whitelist by 2, while the toast still reports
		// 3.
		for (AppManagerRow row : items) {
			if (listCheckedRows.contains(row.getPackageName())) {
				row.setOnWhiteList(true);
				if (!whiteList.contains(row.getPackageName())) {
					whiteList.add(row.getPackageName());
				}
			}
		}
		AppSettings.saveWhiteList(whiteList, activity);
		Toast.makeText(activity, activity.getString(R.string.added_to_whitelist, listCheckedRows.size()),
				Toast.LENGTH_SHORT).show();
	}

	/** Privacy mode: marks the checked apps as not suspicious and saves the list. */
	public static void addAppsToNotSuspiciousList(ArrayList<String> listCheckedRows, AppManagerActivity activity,
			ArrayList<String> notSuspiciousList, List<AppManagerRow> items) {
		// Same rule as the whitelist: no duplicates, and the toast counts every checked package.
		for (AppManagerRow row : items) {
			if (listCheckedRows.contains(row.getPackageName())) {
				row.setNotSuspicious(true);
				if (!notSuspiciousList.contains(row.getPackageName())) {
					notSuspiciousList.add(row.getPackageName());
				}
			}
		}
		AppSettings.saveNotSuspiciousList(notSuspiciousList, activity);
		Toast.makeText(activity, activity.getString(R.string.marked_not_suspicious, listCheckedRows.size()),
				Toast.LENGTH_SHORT).show();
	}
}
