/*
 * Maps the running package to an index into three parallel arrays of package names, app-name
 * strings and launcher icons. Every other method takes that index, so the three arrays must keep
 * the same length and order.
 */
package com.elnevex.droid.optimizer.utils;

import android.content.Context;

import com.elnevex.droid.optimizer.R;

/**
 * Builds of the app are told apart by their package; the index of the package is the version ID,
 * and 0 is this app.
 */
public class VersionUtils {

	private static final String[] PACKAGE_NAMES = { "com.elnevex.droid.optimizer" };
	private static final int[] APP_NAMES = { R.string.app_name };
	private static final int[] APP_ICONS = { R.drawable.ic_launcher };

	public static int getCurrentVersion(Context context) {
		for (int i = 0; i < PACKAGE_NAMES.length; i++) {
			if (PACKAGE_NAMES[i].equals(context.getPackageName())) {
				return i;
			}
		}
		// A package not in the list also gets 0, so this method never returns an index outside the
		// arrays.
		return 0;
	}

	public static String getAppName(Context context, int versionId) {
		// A versionId outside the arrays throws ArrayIndexOutOfBoundsException; getCurrentVersion
		// only returns valid ones.
		return context.getString(APP_NAMES[versionId]);
	}

	public static int getAppDrawableResID(int versionId) {
		return APP_ICONS[versionId];
	}

	/**
	 * The part of the store link after "https://play.google.com/store/apps/".
	 */
	public static String getPlayStoreLinkFromVersionID(int versionId) {
		return "details?id=" + PACKAGE_NAMES[versionId];
	}

	/**
	 * The label of the installed application.
	 */
	public static String getApplicationName(Context context) {
		return GeneralUtils.getApplicationName(context);
	}

}
