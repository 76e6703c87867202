/*
 * Finds the dangerous permissions that the app's manifest requests but does not yet hold, and
 * keeps them in a static list for the code that asks the user. Each call replaces the list, so it
 * reflects only the most recent check.
 */
package com.elnevex.droid.optimizer.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;

public class PermissionUtils {

	/**
	 * The dangerous permissions of the manifest that are not granted yet, as
	 * checkPermissionsToBeAsked found them last.
	 */
	public static ArrayList<String> alPermissionsToBeAsked = new ArrayList<String>();

	/**
	 * Fills alPermissionsToBeAsked and returns true when it holds any permission. Below API 23
	 * the permissions are granted at install and nothing is asked.
	 */
	public static boolean checkPermissionsToBeAsked(Context context) {
		// A new list is assigned rather than the old one cleared, so a reference taken earlier
		// keeps the old contents; below API 23 or after a failed lookup the new list stays empty.
		alPermissionsToBeAsked = new ArrayList<String>();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (packageInfo.requestedPermissions != null) {
				for (String permission : packageInfo.requestedPermissions) {
					// Only permissions whose base protection level is dangerous need a runtime
					// request; normal ones are granted at install.
					if (isDangerous(pm, permission) && context.checkPermission(permission, Process.myPid(),
							Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
						alPermissionsToBeAsked.add(permission);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return alPermissionsToBeAsked.size() > 0;
	}

	private static boolean isDangerous(PackageManager pm, String permission) {
		try {
			PermissionInfo info = pm.getPermissionInfo(permission, 0);
			// PROTECTION_MASK_BASE strips the flag bits, so a dangerous permission that also
			// carries extra flags still matches.
			return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
		} catch (PackageManager.NameNotFoundException e) {
			// A permission the system does not know is treated as not dangerous and is never asked
			// for.
			return false;
		}
	}

}
