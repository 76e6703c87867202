/*
 * Static helpers on top of the general library's GeneralUtils. They compare package lists and turn
 * names into ApplicationInfo objects, keep a shared preference flag for the junk finder alert,
 * check for root and for installed packages, and open store pages and links. Store pages go
 * through openStore, which tries the store app and falls back to openLink with the web address.
 * openLink in turn shows a toast when no app can open the link.
 */
package com.elnevex.droid.optimizer.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.elnevex.droid.optimizer.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's general helpers. Dp size, privacy link and online check come from the general
 * library's class.
 */
public class GeneralUtils extends com.elnevex.general.Components.Utils.GeneralUtils {

	/**
	 * Key of the flag in SharedPrefsUtils.getPrefs.
	 */
	private static final String PREF_JUNK_FINDER_ALERT_SHOWN = "junk_finder_alert_shown";
	private static final String PACKAGE_SNAP = "com.elnevex.snap.screenshot.free";
	private static final String LINK_WIN_OPTIMIZER = "https://www.vendor.example/winoptimizer";
	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/system/sd/xbin/su",
			"/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su" };

	/**
	 * The apps of the first list that are missing from the second one, without this app.
	 */
	public static ArrayList<String> compareListsAndReturnAlClosedApps(Context context,
			ArrayList<String> alBefore, ArrayList<String> alAfter) {
		ArrayList<String> alClosedApps = new ArrayList<String>();
		// Checks each name with contains on the second list; a name that appears twice in the
		// first list is added twice.
		for (String app : alBefore) {
			if (!alAfter.contains(app) && !app.equals(context.getPackageName())) {
				alClosedApps.add(app);
			}
		}
		return alClosedApps;
	}

	/**
	 * Application infos of the installed packages among the names; unknown names are skipped.
	 */
	public static ArrayList<ApplicationInfo> getApplicationInfolistFromArrayListString(Context context,
			ArrayList<String> alPackageNames) {
		ArrayList<ApplicationInfo> alInfos = new ArrayList<ApplicationInfo>();
		if (alPackageNames != null) {
			for (String packageName : alPackageNames) {
				try {
					// Uses flags 0; a missing package throws NameNotFoundException, which is
					// printed and skipped.
					alInfos.add(context.getPackageManager().getApplicationInfo(packageName, 0));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return alInfos;
	}

	public static boolean getSharedPrefsJunkFinderAlertShown(Context context) {
		return SharedPrefsUtils.getPrefs(context).getBoolean(PREF_JUNK_FINDER_ALERT_SHOWN, false);
	}

	public static void setSharedPrefsJunkFinderAlertShown(Context context, boolean shown) {
		// commit writes to storage at once and blocks until the write is done.
		SharedPrefsUtils.getPrefs(context).edit().putBoolean(PREF_JUNK_FINDER_ALERT_SHOWN, shown).commit();
	}

	/**
	 * The device counts as rooted when an su binary lies in one of the usual places.
	 */
	public static boolean hasAppRootAccess(Context context) {
		for (String path : SU_PATHS) {
			// Only checks whether one of the paths exists; the first path found returns true.
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isSnapInstalled(Context context) {
		return isAppInstalled(context, PACKAGE_SNAP);
	}

	/**
	 * Opens the store page of the app with this version ID.
	 */
	public static void linkToPlayStore(Context context, int versionId) {
		openStore(context, VersionUtils.getPlayStoreLinkFromVersionID(versionId));
	}

	public static void linkToPlayStoreSnap(Context context) {
		openStore(context, "details?id=" + PACKAGE_SNAP);
	}

	public static void linkToWinOptimizer(Context context) {
		openLink(context, LINK_WIN_OPTIMIZER);
	}

	/**
	 * The store app first, the store's web page when no store app is there.
	 */
	public static void openStore(Context context, String uri) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + uri)));
		} catch (ActivityNotFoundException ex) {
			openLink(context, "https://play.google.com/store/apps/" + uri);
		}
	}

	private static void openLink(Context context, String link) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, context.getString(R.string.toast_no_browser_installed), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Throws when the value does not fit into an int.
	 */
	public static int safeLongToInt(long l) {
		// For example, 3000000000 throws, while -5 returns -5.
		if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
			throw new IllegalArgumentException(l + " cannot be cast to int");
		}
		return (int) l;
	}

}
