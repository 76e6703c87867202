/*
 * Runs on the alarm's broadcast and does each clean step only if its option is on, in the order
 * close apps, clean cache, delete folders.
 */
package com.elnevex.droid.optimizer.actions.autoactions.actions.autocleanup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnevex.droid.optimizer.settings.AppSettings;
import com.elnevex.droid.optimizer.settings.Statistics;
import com.elnevex.droid.optimizer.utils.CleanUtils;

/**
 * Woken by the daily alarm that AutoCleanersActivity sets: runs the automatic clean-up with its
 * own options and counts it in the statistics.
 */
public class AutoCleanReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppSettings settings = new AppSettings();
		settings.loadSettings(context);

		if (settings.isAutoCleanEndAppsChecked()) {
			CleanUtils.closeApps(context, settings.isAutoCleanUseWhitelistChecked(), null);
		}
		if (settings.isAutoCleanCleanCacheChecked()) {
			CleanUtils.cleanCache(context);
		}
		if (settings.isDeleteSelectedFoldersChecked()) {
			// The two one-element arrays are throwaway; nothing reads them after the call.
			CleanUtils.deleteFolders(context, new int[1], new long[1]);
		}

		// The run is counted even when every option is off.
		Statistics stats = new Statistics(context);
		stats.addAutoCleanUpTimes(1);
		stats.saveStatistics(true);
	}
}
