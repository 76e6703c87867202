/*
 * Deletes the checked junk items in the background, adding to a starting file count passed in. The
 * caller must call this custom onPreExecute with the adapter and then setCallback, both before
 * execute. The loop reads the copied list, and onPostExecute runs the callback unconditionally.
 */
package com.elnevex.droid.optimizer.actions.junkfinder;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Deletes the checked junk items of the list, marks them deleted and counts the deleted files and
 * bytes, then runs the callback.
 */
public class AsyncDeleteFiles extends AsyncTask<Void, Void, Void> {

	/** the running count handed in, plus the files deleted by this task */
	public int deletedFiles = 0;
	/** bytes deleted by this task */
	public long deletedFilesInBytes = 0;

	private ArrayList<Object> alCheckedFiles;
	private Runnable callback;

	public void onPreExecute(Context context, int deletedFiles, JunkListAdapter fileListAdapter, TextView tvDeletedMB) {
		this.deletedFiles = deletedFiles;
		// A copy, so checks changed during the delete do not alter the loop; entries that are not
		// JunkItem are skipped.
		alCheckedFiles = new ArrayList<Object>(fileListAdapter.getListCheckedFiles());
	}

	public void setCallback(Runnable callback) {
		this.callback = callback;
	}

	@Override
	protected Void doInBackground(Void... params) {
		for (Object checkedItem : alCheckedFiles) {
			if (checkedItem instanceof JunkItem) {
				JunkItem jItem = (JunkItem) checkedItem;
				// an item checked in two groups is deleted once
				if (!jItem.isDeleted()) {
					File file = new File(jItem.getLocation());
					// Length is read before deleting, because a deleted file reports 0.
					long length = file.length();
					if (file.delete()) {
						deletedFiles++;
						deletedFilesInBytes += length;
						jItem.setDeleted(true);
					} else if (!file.exists()) {
						jItem.setDeleted(true);
					}
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		callback.run();
	}
}
