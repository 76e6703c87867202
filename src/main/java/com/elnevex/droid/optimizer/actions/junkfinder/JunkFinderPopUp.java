/*
 * Builds a three-item dialog for one junk item and acts on the chosen index. The index is compared
 * with OPEN and ADD_TO_WHITELIST, and any other index means delete. Whitelisting and a successful
 * delete both take the item out of the checked list, the filtered list and its group, then refresh
 * the views. The callback runs after every choice, even a failed delete.
 */
package com.elnevex.droid.optimizer.actions.junkfinder;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.settings.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Pop-up shown on a long press on a junk item: open the file, add it to the junk whitelist or
 * delete it. Runs the callback after each.
 */
public class JunkFinderPopUp {

	/**
	 * These match the positions of the action strings built in createPopUp; reordering one
	 * requires reordering the other.
	 */
	private static final int OPEN = 0;
	private static final int ADD_TO_WHITELIST = 1;

	private Context context;
	private JunkItem fileRow;
	private ArrayList<JunkItem> filteredListFiles;
	private JunkGroup group;
	private ExpandableListView lvBigFiles;
	private JunkListAdapter adapter;
	private ArrayList<Object> checkedFiles;
	private Runnable callback;

	public JunkFinderPopUp(Context context, JunkItem fileRow, ArrayList<JunkItem> filteredListFiles, JunkGroup group,
			ExpandableListView lvBigFiles, JunkListAdapter adapter, ArrayList<Object> checkedFiles) {
		this.context = context;
		this.fileRow = fileRow;
		this.filteredListFiles = filteredListFiles;
		this.group = group;
		this.lvBigFiles = lvBigFiles;
		this.adapter = adapter;
		this.checkedFiles = checkedFiles;
	}

	public void setCallback(Runnable callback) {
		this.callback = callback;
	}

	public void createPopUp() {
		String[] actions = new String[] { context.getString(R.string.junk_open), context.getString(R.string.junk_add_to_whitelist),
				context.getString(R.string.junk_delete) };

		new AlertDialog.Builder(context).setTitle(fileRow.getName())
				.setItems(actions, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						File file = new File(fileRow.getLocation());
						if (which == OPEN) {
							openFile(file);
						} else if (which == ADD_TO_WHITELIST) {
							// The full path is stored; a path already in the set leaves it
							// unchanged.
							HashSet<String> hs = AppSettings.getJunkWhitelist(context);
							hs.add(fileRow.getLocation());
							AppSettings.saveJunkWhitelist(hs, context);
							removeFromList();
						} else if (file.delete() || !file.exists()) {
							fileRow.setDeleted(true);
							removeFromList();
						}
						callback.run();
					}
				}).show();
	}

	/** takes the item out of its group and the checked files */
	private void removeFromList() {
		fileRow.setChecked(false);
		// The item leaves every list that holds it, then the adapter and the visible rows are
		// refreshed.
		checkedFiles.remove(fileRow);
		filteredListFiles.remove(fileRow);
		group.getAlJunkItems().remove(fileRow);
		adapter.notifyDataSetChanged();
		lvBigFiles.invalidateViews();
	}

	/** opens the file with an app for its type */
	private void openFile(File file) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase();
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The authority is the package name plus ".fileprovider", so a FileProvider with that
		// authority must be declared and must cover the file's folder, or getUriForFile throws.
		intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file),
				mimeType != null ? mimeType : "*/*");
		// The read grant lets the chosen app open the content URI; NEW_TASK allows starting from a
		// context that is not an activity.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.junk_no_app_to_open, Toast.LENGTH_SHORT).show();
		}
	}
}
