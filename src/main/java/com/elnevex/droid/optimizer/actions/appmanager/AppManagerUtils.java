/*
 * Turns one PackageInfo into an AppManagerRow, filled from the label, icon, APK file and flags. It
 * then stores the row in both the shared list and the map keyed by package name. A package passed
 * twice is listed twice, while the map keeps only the later row.
 */
package com.elnevex.droid.optimizer.actions.appmanager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.elnevex.droid.optimizer.utils.CleanUtils;
import com.elnevex.droid.optimizer.utils.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppManagerUtils {

	/**
	 * Builds the row of one installed package and adds it to the list and the map. Returns the
	 * app's icon for the loader's progress line.
	 */
	public static Drawable loadAppInfo(PackageInfo app, PackageManager pm, long totalAppsSize, Context context,
			ArrayList<String> notSuspiciousList, ArrayList<String> whiteList, boolean rooted, boolean isPrivacy,
			List<AppManagerRow> listAppManagerRow, AppManagerListAdapter listAdapter, int criticalPermissionsApps,
			HashMap<String, AppManagerRow> hashAppManagerRow) {

		AppManagerRow row = new AppManagerRow(app.applicationInfo.loadLabel(pm).toString(), app.packageName);
		Drawable icon = app.applicationInfo.loadIcon(pm);
		row.setLauncherIcon(icon);
		row.setVersionName(app.versionName);
		// Length in bytes of the APK at publicSourceDir; File.length gives 0 if the file cannot be
		// read.
		row.setPackageSize(new File(app.applicationInfo.publicSourceDir).length());
		row.setFirstInstallTime(app.firstInstallTime);
		row.setLastUpdateTime(app.lastUpdateTime);
		row.setSystemApp(ListUtils.isSystemApp(app.applicationInfo));
		row.setInstalledOnSdCard(CleanUtils.isInstalledOnSd(app.applicationInfo));
		row.setOnWhiteList(whiteList != null && whiteList.contains(app.packageName));
		// The disabled state is only queried with root; otherwise it stays false.
		if (rooted) {
			row.setDisabled(CleanUtils.isAppDisabled(context, app.packageName));
		}
		try {
			// Permissions come from a second lookup with GET_PERMISSIONS; if the package is gone
			// by then, the row keeps no permissions and an empty critical list.
			row.setRequestedPermissions(pm.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Outside privacy mode the not-suspicious list is not read.
		if (isPrivacy && notSuspiciousList.contains(app.packageName)) {
			row.setNotSuspicious(true);
		}

		listAppManagerRow.add(row);
		hashAppManagerRow.put(app.packageName, row);
		return icon;
	}
}
