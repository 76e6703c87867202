/*
 * Sums the sizes of the checked junk items off the main thread and writes the total into the size
 * text on the main thread. The custom onPreExecute must be called with the checked list before
 * execute; the callback is optional.
 */
package com.elnevex.droid.optimizer.actions.junkfinder;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.utils.MemoryUtils;

import java.util.ArrayList;

/**
 * Sums the size of the checked junk items and shows it in the checked size text, then runs the
 * callback.
 */
public class AsyncMbLoader extends AsyncTask<Void, Void, Long> {

	private Context context;
	private TextView tvCheckedMB;
	private ArrayList<Object> alCheckedFiles;
	private Runnable callback;

	public AsyncMbLoader(Context context, TextView tvCheckedMB) {
		this.context = context;
		this.tvCheckedMB = tvCheckedMB;
	}

	/** takes a copy of the checked groups and items, so the list may change while summing */
	public void onPreExecute(ArrayList<Object> checkedFiles) {
		alCheckedFiles = new ArrayList<Object>(checkedFiles);
	}

	public void setCallback(Runnable callback) {
		this.callback = callback;
	}

	@Override
	protected Long doInBackground(Void... params) {
		// an item checked in two groups (an apk in old apks and big files) counts once
		ArrayList<JunkItem> alCounted = new ArrayList<JunkItem>();
		long bytes = 0;
		for (Object checkedItem : alCheckedFiles) {
			// Repeats are found with contains, so by JunkItem.equals, and group entries are
			// skipped. Example: a 5 MB apk checked in two groups adds 5 MB, not 10.
			if (checkedItem instanceof JunkItem && !alCounted.contains(checkedItem)) {
				alCounted.add((JunkItem) checkedItem);
				bytes += ((JunkItem) checkedItem).getSize();
			}
		}
		return bytes;
	}

	@Override
	protected void onPostExecute(Long bytes) {
		// The text is the label, a colon and the formatted total; the view is made visible even
		// when the total is 0.
		tvCheckedMB.setText(context.getString(R.string.junk_checked_size) + ": " + MemoryUtils.formatSizeToString(bytes));
		tvCheckedMB.setVisibility(View.VISIBLE);
		if (callback != null)
			callback.run();
	}
}
