/*
 * Reads and writes the app's settings in one private preferences file: two boolean flags and the
 * list of selected clean-up folders. The folder list is stored as a JSON array of folder names and
 * rebuilt into SelectedFolder objects on reading, so only the name survives a save and a load.
 */
package com.elnevex.droid.optimizer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnevex.droid.optimizer.actions.autoactions.actions.autocleanup.SelectedFolder;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The app's preferences. The privacy flag comes from the general library's class.
 */
public class SharedPrefsUtils extends com.elnevex.general.Components.Utils.SharedPrefsUtils {

	private static final String PREFS = "droid_optimizer_prefs";
	private static final String PREF_DARK_DESIGN = "dark_design";
	private static final String PREF_SIMPLE_RANKS = "simple_ranks";
	private static final String PREF_SELECTED_FOLDERS = "selected_folders";

	/**
	 * Every getter and setter here goes through this one file; renaming PREFS means earlier saved
	 * values are no longer found.
	 */
	static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static boolean isDarkDesignActive(Context context) {
		return getPrefs(context).getBoolean(PREF_DARK_DESIGN, false);
	}

	public static boolean getIsSimpleRanks(Context context) {
		return getPrefs(context).getBoolean(PREF_SIMPLE_RANKS, false);
	}

	public static void saveIsSimpleRanks(Context context, boolean isSimpleRanks) {
		// commit writes synchronously and returns only when done, so a read right afterwards sees
		// the new value.
		getPrefs(context).edit().putBoolean(PREF_SIMPLE_RANKS, isSimpleRanks).commit();
	}

	/**
	 * The folders the clean-ups delete, in the order they were saved; empty when none are stored.
	 */
	public static ArrayList<SelectedFolder> getSelectedFolderList(Context context) {
		ArrayList<SelectedFolder> alSelectedFolders = new ArrayList<SelectedFolder>();
		try {
			// The default "[]" makes an unset key give an empty list instead of a parse error.
			JSONArray jsonFolders = new JSONArray(getPrefs(context).getString(PREF_SELECTED_FOLDERS, "[]"));
			for (int i = 0; i < jsonFolders.length(); i++) {
				alSelectedFolders.add(new SelectedFolder(jsonFolders.getString(i)));
			}
		} catch (JSONException e) {
			// On malformed JSON the folders parsed before the error stay in the returned list.
			e.printStackTrace();
		}
		return alSelectedFolders;
	}

	public static void saveSelectedFolderList(Context context, ArrayList<SelectedFolder> alSelectedFolders) {
		JSONArray jsonFolders = new JSONArray();
		for (SelectedFolder folder : alSelectedFolders) {
			// Only the name is stored; getSelectedFolderList rebuilds each folder from it through
			// the SelectedFolder constructor.
			jsonFolders.put(folder.name);
		}
		getPrefs(context).edit().putString(PREF_SELECTED_FOLDERS, jsonFolders.toString()).commit();
	}

}
