/*
 * Keeps two stopped-apps counters and a deleted-apps list as text files in the app data directory.
 * Callers read a map, count stops into it with the add methods and save it back. The tracking
 * variants run the same code on their own file, so the two counts only differ where one is updated
 * without the other. All file access goes through readLines and writeLines, which turn a missing
 * file into an empty list and only print write errors.
 */
package com.elnevex.droid.optimizer.settings;

import android.content.Context;

import com.elnevex.droid.optimizer.actions.appmanager.AppManagerRow;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Which apps were stopped how often, and which apps were uninstalled. The stopped apps are kept
 * twice: the stopped-apps list and a second one for tracking. Each is a file of "package#count"
 * lines in the app data directory; the deleted apps are a file of package lines.
 */
public class Tracking {

	private static final String STOPPED_APPS_FILE = "/stoppedapps.txt";
	private static final String STOPPED_APPS_TRACKING_FILE = "/stoppedappstracking.txt";
	private static final String DELETED_APPS_FILE = "/deletedapps.txt";

	public static HashMap<String, Integer> getStoppedAppsList(Context context) {
		return readMap(context, STOPPED_APPS_FILE);
	}

	public static HashMap<String, Integer> getStoppedAppsListForTracking(Context context) {
		return readMap(context, STOPPED_APPS_TRACKING_FILE);
	}

	public static void saveStoppedAppsList(HashMap<String, Integer> hmStoppedApps, Context context) {
		writeMap(context, STOPPED_APPS_FILE, hmStoppedApps);
	}

	public static void saveStoppedAppsListForTracking(HashMap<String, Integer> hmStoppedApps, Context context) {
		writeMap(context, STOPPED_APPS_TRACKING_FILE, hmStoppedApps);
	}

	/** Counts one more stop of the package. */
	public static void addToStoppedAppsList(HashMap<String, Integer> hmStoppedApps, String packageName) {
		Integer count = hmStoppedApps.get(packageName);
		// A new package starts at 1 and a known one goes up by one, so 4 becomes 5.
		hmStoppedApps.put(packageName, count == null ? 1 : count + 1);
	}

	public static void addToStoppedAppsListForTracking(HashMap<String, Integer> hmStoppedApps, String packageName) {
		addToStoppedAppsList(hmStoppedApps, packageName);
	}

	public static void addAllToStoppedAppsList(HashMap<String, Integer> hmStoppedApps, ArrayList alStoppedApps) {
		// Each item is cast to String, so the raw list must hold only package names; a name listed
		// twice is counted twice.
		for (Object packageName : alStoppedApps) {
			addToStoppedAppsList(hmStoppedApps, (String) packageName);
		}
	}

	public static void addAllToStoppedAppsListTracking(HashMap<String, Integer> hmStoppedApps, ArrayList alStoppedApps) {
		addAllToStoppedAppsList(hmStoppedApps, alStoppedApps);
	}

	/** A missing or unreadable file yields an empty list. */
	public static ArrayList<String> getDeletedAppsList(Context context) {
		ArrayList<String> alDeletedApps = new ArrayList<String>();
		for (String line : readLines(context, DELETED_APPS_FILE)) {
			alDeletedApps.add(line);
		}
		return alDeletedApps;
	}

	/**
	 * Overwrites the deleted-apps file with the list. The rows are the app manager's rows the apps
	 * were deleted from; only the package names of the list are stored.
	 */
	public static void saveDeletedAppsList(ArrayList<String> alDeletedAppsList, Context context, List<AppManagerRow> items) {
		writeLines(context, DELETED_APPS_FILE, alDeletedAppsList);
	}

	private static HashMap<String, Integer> readMap(Context context, String fileName) {
		HashMap<String, Integer> hmStoppedApps = new HashMap<String, Integer>();
		for (String line : readLines(context, fileName)) {
			// lastIndexOf splits at the last '#', so "a#b#3" gives the package "a#b" with count 3;
			// sep > 0 skips lines that have nothing before the '#'.
			int sep = line.lastIndexOf('#');
			if (sep > 0) {
				try {
					// A later line for the same package replaces the earlier one.
					hmStoppedApps.put(line.substring(0, sep), Integer.parseInt(line.substring(sep + 1)));
				} catch (NumberFormatException e) {
					// a broken line is skipped
				}
			}
		}
		return hmStoppedApps;
	}

	private static void writeMap(Context context, String fileName, HashMap<String, Integer> hmStoppedApps) {
		ArrayList<String> lines = new ArrayList<String>();
		for (Map.Entry<String, Integer> entry : hmStoppedApps.entrySet()) {
			// The lines follow the HashMap's iteration order, so their order in the file is not
			// fixed.
			lines.add(entry.getKey() + "#" + entry.getValue());
		}
		writeLines(context, fileName, lines);
	}

	private static ArrayList<String> readLines(Context context, String fileName) {
		ArrayList<String> lines = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(AppSettings.getAppDataDirPath(context) + fileName));
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
			reader.close();
		} catch (IOException e) {
			// nothing stored yet
		}
		return lines;
	}

	private static void writeLines(Context context, String fileName, List<String> lines) {
		try {
			// FileWriter truncates the file, so every save replaces the whole file.
			BufferedWriter bw = new BufferedWriter(new FileWriter(AppSettings.getAppDataDirPath(context) + fileName));
			for (String line : lines) {
				bw.write(line);
				bw.newLine();
			}
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
