/*
 * Finds junk files on the storages once, then filters that one list for each junk finder group.
 * findFiles walks every storage path recursively and keeps any file that passes at least one of
 * four tests, so one file may suit several groups. filterFilesGroup and both filterFiles methods
 * then cut the same JunkItem list by group without reading the disk again, using the path and
 * extension checks shared with the search. Progress goes to the file loader every 100 regular
 * files and once more, as FINISHING, at the end.
 */
package com.elnevex.droid.optimizer.actions.junkfinder;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.dialog.DialogAlert;
import com.elnevex.droid.optimizer.utils.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Searches the storages for junk files and sorts them into the junk finder's groups: app junk (0),
 * more junk (1), old apks (2) and big files.
 */
public class JunkFinderUtils {

	/** smallest size of the big files spinner (3 MB): smaller files are no big files */
	private static final long MIN_BIG_FILE_BYTES = 3 * 1024 * 1024;

	/**
	 * Matched anywhere in a path, so it finds app data folders under every storage root; with a
	 * package name and a trailing slash it forms the folder of one app.
	 */
	private static final String APP_DATA_FOLDER = "/Android/data/";

	/**
	 * Extensions are compared lowercased and without the dot, as getExtension returns them.
	 */
	private static final List<String> PICTURE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp",
			"webp", "heic");
	private static final List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "wav", "ogg", "m4a", "aac", "flac",
			"wma", "amr", "mid");
	private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "3gp", "mkv", "avi", "mov", "wmv",
			"webm", "flv", "m4v", "mpg", "mpeg");

	/** returns the user's apps (no system apps), whose junk is looked for */
	public static List<PackageInfo> filterApps(List<PackageInfo> installedPackages) {
		// Packages with no applicationInfo are left out too, before isSystemApp is reached.
		List<PackageInfo> userApps = new ArrayList<PackageInfo>();
		for (PackageInfo app : installedPackages) {
			if (app.applicationInfo != null && !ListUtils.isSystemApp(app.applicationInfo))
				userApps.add(app);
		}
		return userApps;
	}

	/**
	 * Walks the storage paths and returns a junk item for every file of interest: files in the data
	 * folder of one of the packages, temporary/log/thumbnail files, apks and files bigger than the
	 * smallest big file size. The progress goes to the file loader.
	 */
	public static ArrayList<JunkItem> findFiles(Activity activity, List<PackageInfo> packages,
			ArrayList<String> storagePaths, JunkFinderActivity.AsyncFileLoader asyncFileLoader) {
		// Each folder ends in a slash so that contains() matches only that package:
		// "/Android/data/com.a/" does not match a path under "/Android/data/com.ab/".
		ArrayList<String> alAppFolders = new ArrayList<String>();
		for (PackageInfo app : packages)
			alAppFolders.add(APP_DATA_FOLDER + app.packageName + "/");

		// Loaded once and shared by every JunkItem instead of once per file.
		Drawable drFile = activity.getResources().getDrawable(R.drawable.ic_file_dark);
		Drawable drApk = activity.getResources().getDrawable(R.drawable.ic_apk_dark);

		ArrayList<JunkItem> alFiles = new ArrayList<JunkItem>();
		// A one-element array so all the recursive calls raise the same count.
		int[] scanned = new int[] { 0 };
		for (String path : storagePaths)
			findFiles(new File(path), alAppFolders, alFiles, scanned, drFile, drApk, asyncFileLoader);

		// Sent once after all roots with the final totals, even when nothing was found.
		asyncFileLoader.doProgress(new JunkFinderProgressItem(JunkFinderProgressItem.FINISHING, scanned[0], alFiles
				.size()));
		return alFiles;
	}

	private static void findFiles(File folder, ArrayList<String> alAppFolders, ArrayList<JunkItem> alFiles,
			int[] scanned, Drawable drFile, Drawable drApk, JunkFinderActivity.AsyncFileLoader asyncFileLoader) {
		// listFiles gives null for an unreadable folder or a non-folder; such entries are skipped
		// without notice.
		File[] files = folder.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			// Folders are descended into but are neither counted nor added themselves.
			if (file.isDirectory()) {
				findFiles(file, alAppFolders, alFiles, scanned, drFile, drApk, asyncFileLoader);
				continue;
			}
			String path = file.getPath();
			// A file passing several tests is still added only once; its group is chosen later by
			// the filters. The size test is strict: a file of exactly 3145728 bytes is kept only
			// if another test holds.
			if (isAppFile(path, alAppFolders) || isMoreJunk(path) || isApk(path) || file.length() > MIN_BIG_FILE_BYTES)
				alFiles.add(new JunkItem(file, isApk(path) ? drApk : drFile));

			// Counts every regular file, junk or not: with 250 files progress is reported at 100
			// and 200, and the total of 250 only by the FINISHING report.
			if (++scanned[0] % 100 == 0)
				asyncFileLoader.doProgress(new JunkFinderProgressItem(JunkFinderProgressItem.SCANNING, scanned[0],
						alFiles.size()));
		}
	}

	private static boolean isAppFile(String path, ArrayList<String> alAppFolders) {
		for (String appFolder : alAppFolders) {
			if (path.contains(appFolder))
				return true;
		}
		return false;
	}

	/** leftover temporary, log and thumbnail cache files */
	private static boolean isMoreJunk(String path) {
		// Lowercased so ".LOG" or ".Tmp" match too; the thumbnail test looks for that folder
		// anywhere in the path.
		String lower = path.toLowerCase();
		return lower.endsWith(".tmp") || lower.endsWith(".temp") || lower.endsWith(".log")
				|| lower.contains("/.thumbnails/");
	}

	private static boolean isApk(String path) {
		return path.toLowerCase().endsWith(".apk");
	}

	/**
	 * App junk: one group per installed app, from the files in an app's data folder. Whitelisted
	 * files only when showWhitelist.
	 */
	public static ArrayList<JunkGroup> filterFilesGroup(Activity activity, int type, ArrayList<JunkItem> files,
			boolean showWhitelist, HashSet<String> whitelist) {
		// Only user apps can own a group; the installed list is read again on every call.
		List<PackageInfo> installedPackages = filterApps(activity.getPackageManager().getInstalledPackages(0));

		// Keyed by package name so all files of one app share a group; the linked map keeps the
		// groups in the order their first file appears.
		LinkedHashMap<String, JunkGroup> hmGroups = new LinkedHashMap<String, JunkGroup>();
		for (JunkItem item : files) {
			// Files outside any app data folder are skipped, and so are whitelisted paths unless
			// showWhitelist is set.
			int appFolder = item.getLocation().indexOf(APP_DATA_FOLDER);
			if (appFolder < 0 || (!showWhitelist && whitelist.contains(item.getLocation())))
				continue;
			// the package name follows the data folder
			String packageName = JunkListAdapter.fromWhichApp(item.getLocation().substring(appFolder
					+ APP_DATA_FOLDER.length()), installedPackages, activity, item);
			// A file for which fromWhichApp gives no package (null) joins no group.
			if (packageName == null)
				continue;
			JunkGroup group = hmGroups.get(packageName);
			if (group == null) {
				// The activity's icon cache is tried first; getAppIcon is only the fallback.
				Drawable icon = JunkFinderActivity.hmAppIcons.get(packageName);
				if (icon == null)
					icon = JunkListAdapter.getAppIcon(activity, packageName, installedPackages);
				// The group name is the item's app name, read after fromWhichApp has been handed
				// the item.
				group = new JunkGroup(item.getAppName(), new ArrayList<JunkItem>(), icon);
				hmGroups.put(packageName, group);
			}
			group.getAlJunkItems().add(item);
		}
		// Empty when no file lies in a user app's data folder.
		return new ArrayList<JunkGroup>(hmGroups.values());
	}

	/** more junk (1) or old apks (2) of the files */
	public static ArrayList<JunkItem> filterFiles(int type, ArrayList<JunkItem> files) {
		ArrayList<JunkItem> alFiltered = new ArrayList<JunkItem>();
		for (JunkItem item : files) {
			// Any type other than MORE_JUNK or OLD_APKS matches nothing and gives an empty list.
			if ((type == JunkListAdapter.MORE_JUNK && isMoreJunk(item.getLocation())) || (type == JunkListAdapter.OLD_APKS && isApk(item.getLocation())))
				alFiltered.add(item);
		}
		return alFiltered;
	}

	/**
	 * Big files: files bigger than minBytes; music, pictures and videos only when their box is
	 * checked, whitelisted files only when showWhitelist.
	 */
	public static ArrayList<JunkItem> filterFiles(Activity activity, ArrayList<JunkItem> files, int minBytes,
			boolean music, boolean pictures, boolean videos, boolean showWhitelist, HashSet<String> whitelist) {
		ArrayList<JunkItem> alFiltered = new ArrayList<JunkItem>();
		for (JunkItem item : files) {
			String path = item.getLocation();
			// The size test is strict: with minBytes 5242880 a file of exactly that size is
			// dropped and one of 5242881 bytes kept. Each media check drops only its own type when
			// its box is unchecked, so other files always pass that step.
			if (item.getSize() <= minBytes || (!music && isAudioFile(path)) || (!pictures && isPictureFile(path))
					|| (!videos && isVideoFile(path)) || (!showWhitelist && whitelist.contains(path)))
				continue;
			alFiltered.add(item);
		}
		return alFiltered;
	}

	public static boolean isPictureFile(String path) {
		return PICTURE_EXTENSIONS.contains(getExtension(path));
	}

	public static boolean isAudioFile(String path) {
		return AUDIO_EXTENSIONS.contains(getExtension(path));
	}

	public static boolean isVideoFile(String path) {
		return VIDEO_EXTENSIONS.contains(getExtension(path));
	}

	private static String getExtension(String path) {
		// Everything after the last dot, lowercased; a path with no dot yields the whole path,
		// which matches no extension, and "/a.b/file" yields "b/file".
		return path.substring(path.lastIndexOf('.') + 1).toLowerCase();
	}

	/** tells what the junk finder finds and to check before deleting */
	public static void showWarningDialog(Context context) {
		// The only button just closes the dialog; nothing else runs on OK.
		DialogAlert.getAlertDialogBuilder(context, context.getString(R.string.junk_finder_warning_title),
				context.getString(R.string.junk_finder_warning)).setPositiveButton(android.R.string.ok, null).show();
	}
}
