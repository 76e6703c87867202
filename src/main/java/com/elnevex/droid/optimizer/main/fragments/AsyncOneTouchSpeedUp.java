/*
 * The caller runs this onPreExecute overload, sets the callback, then executes; the background
 * step stores the one-click clean result in resInfCon, and onPostExecute shows the percentage
 * again and runs the callback.
 */
package com.elnevex.droid.optimizer.main.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.main.resultinfo.ResultInfoContainer;
import com.elnevex.droid.optimizer.utils.CleanUtils;

/**
 * The one-touch speed-up: runs the one-click clean in the background and then the callback on the
 * main thread, which finds the result in resInfCon.
 */
public class AsyncOneTouchSpeedUp extends AsyncTask<Void, Void, Void> {

	public ResultInfoContainer resInfCon;

	private Context context;
	private View tvOneClickPercentage;
	private boolean useWhitelist;
	private Runnable callback;

	/**
	 * Call before execute: hides the percentage of the main screen's layout while the speed-up runs.
	 */
	public void onPreExecute(Context context, View layout, boolean useWhitelist) {
		// This overload takes arguments, so AsyncTask never calls it; without it context and the
		// view stay null.
		this.context = context;
		this.useWhitelist = useWhitelist;
		tvOneClickPercentage = layout.findViewById(R.id.tvOneClickPercentage);
		tvOneClickPercentage.setVisibility(View.INVISIBLE);
	}

	public void setCallback(Runnable callback) {
		this.callback = callback;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Runs off the main thread; resInfCon is set before onPostExecute, so the callback can
		// read it.
		resInfCon = CleanUtils.oneClickCleanResultInfo(context, CleanUtils.SHOW_NIX,
				useWhitelist, null);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		tvOneClickPercentage.setVisibility(View.VISIBLE);
		// The callback is optional; without it the task only restores the percentage.
		if (callback != null) {
			callback.run();
		}
	}
}
