/*
 * Fills one reusable result panel for the type constants below and slides it in. setUpResultInfo
 * looks up the panel's views and clears the app rows left from the previous call. It then builds
 * the info text for the chosen type and, for ONE_TOUCH and RUNNING_APPS, adds one icon-and-name
 * row per app through addApps. RANK builds no text: only the rank part stays visible, while the
 * title, info and app list are hidden. Last, it sets MainActivity.onBackPressedFunction and shows
 * the panel with an upward slide.
 */
package com.elnevex.droid.optimizer.main.resultinfo;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.main.MainActivity;
import com.elnevex.droid.optimizer.ranking.Ranking;
import com.elnevex.droid.optimizer.utils.GeneralUtils;
import com.elnevex.droid.optimizer.utils.MemoryUtils;
import com.elnevex.droid.optimizer.utils.ViewUtils;

import java.util.ArrayList;

/**
 * Opens the main screen's result panel for one kind of result: ONE_TOUCH (closed apps, freed RAM,
 * cleared cache), STORAGE, RANK (the part RankingView fills), BATTERY or RUNNING_APPS.
 */
public class ResultInfo {

	/**
	 * These values pick the branch of the switch in setUpResultInfo; RANK has no branch and only
	 * changes which views are visible.
	 */
	public static final int ONE_TOUCH = 0;
	public static final int STORAGE = 1;
	public static final int RANK = 2;
	public static final int BATTERY = 3;
	public static final int RUNNING_APPS = 4;

	public static void setUpResultInfo(Context context, RelativeLayout reLaResult, int type,
			ResultInfoContainer resInfCon, Ranking ranking) {
		TextView tvResultTitle = (TextView) reLaResult.findViewById(R.id.tvResultTitle);
		TextView tvResultInfo = (TextView) reLaResult.findViewById(R.id.tvResultInfo);
		LinearLayout liLaResultApps = (LinearLayout) reLaResult.findViewById(R.id.liLaResultApps);
		View reLaResultRankPart = reLaResult.findViewById(R.id.reLaResultRankPart);

		// The panel is reused between calls, so rows from an earlier result are removed before any
		// new ones are added.
		liLaResultApps.removeAllViews();
		// Stays empty for RANK and for an unknown type, which leaves tvResultInfo blank.
		String info = "";
		switch (type) {
		case ONE_TOUCH:
			tvResultTitle.setText(R.string.one_touch_result);
			info = resInfCon.closedApps.size() + " " + context.getString(R.string.apps_closed)
					+ "\n" + context.getString(R.string.new_free_memory) + ": " + resInfCon.newFreeRAM;
			// A null clearedCache or a zero deletedFiles leaves that line out, so a clean-up that
			// neither cleared cache nor deleted files shows only the closed apps and the free
			// memory.
			if (resInfCon.clearedCache != null) {
				info += "\n" + context.getString(R.string.cleared_cache) + ": " + resInfCon.clearedCache;
			}
			if (resInfCon.deletedFiles != 0) {
				info += "\n" + context.getString(R.string.deleted_files) + ": " + resInfCon.deletedFiles
						+ " (" + resInfCon.deletedFilesSize + ")";
			}
			addApps(context, liLaResultApps, resInfCon.appsInfos);
			break;
		case STORAGE:
			tvResultTitle.setText(R.string.storage);
			info = context.getString(R.string.internal_storage) + ": " + context.getString(R.string.free_of,
					MemoryUtils.formatSizeToString(resInfCon.internalStorageFree),
					MemoryUtils.formatSizeToString(resInfCon.internalStorageTotal));
			// An external total of 0 hides the external line; the sizes are bytes that
			// MemoryUtils.formatSizeToString turns into text.
			if (resInfCon.externalStorageTotal > 0) {
				info += "\n" + context.getString(R.string.external_storage) + ": " + context.getString(
						R.string.free_of, MemoryUtils.formatSizeToString(resInfCon.externalStorageFree),
						MemoryUtils.formatSizeToString(resInfCon.externalStorageTotal));
			}
			break;
		case BATTERY:
			tvResultTitle.setText(R.string.battery);
			// With a null receiver this only returns the last sticky battery broadcast, or null
			// when there is none; an empty Intent then makes every extra fall back to its default.
			Intent battery = context.registerReceiver(null,
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (battery == null) {
				battery = new Intent();
			}
			int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS,
					BatteryManager.BATTERY_STATUS_UNKNOWN);
			String[] statusNames = context.getResources().getStringArray(R.array.battery_status);
			// temperature in tenths of a degree Celsius, voltage in millivolts
			int temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
			int voltage = battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
			// Level 45 on scale 100 gives 45%, temperature 285 gives 28.5 °C and voltage 4123
			// gives 4.123 V. status - 1 indexes battery_status, so that array must list the status
			// constants in order, starting from BATTERY_STATUS_UNKNOWN (1).
			info = context.getString(R.string.battery_level) + ": " + (level * 100 / scale) + "%"
					+ "\n" + context.getString(R.string.battery_status) + ": " + statusNames[status - 1]
					+ "\n" + context.getString(R.string.battery_temperature) + ": "
					+ (temperature / 10f) + " \u00B0C"
					+ "\n" + context.getString(R.string.battery_voltage) + ": " + (voltage / 1000f) + " V";
			break;
		case RUNNING_APPS:
			tvResultTitle.setText(R.string.running_apps);
			info = resInfCon.appsInfos.size() + " " + context.getString(R.string.running_apps);
			addApps(context, liLaResultApps, resInfCon.appsInfos);
			break;
		}

		// the rank part comes filled by RankingView and brings its own title
		int rankVisibility = type == RANK ? View.VISIBLE : View.GONE;
		int otherVisibility = type == RANK ? View.GONE : View.VISIBLE;
		reLaResultRankPart.setVisibility(rankVisibility);
		tvResultTitle.setVisibility(otherVisibility);
		tvResultInfo.setVisibility(otherVisibility);
		liLaResultApps.setVisibility(otherVisibility);
		tvResultInfo.setText(info);

		MainActivity.onBackPressedFunction = 1;
		reLaResult.setVisibility(View.VISIBLE);
		ViewUtils.slideInFromBottom(context, reLaResult);
	}

	/**
	 * One row per app: its icon and name.
	 */
	private static void addApps(Context context, LinearLayout liLaResultApps,
			ArrayList<ApplicationInfo> appsInfos) {
		PackageManager pm = context.getPackageManager();
		// 32 dp in pixels; the gap between icon and text is a quarter of it and the vertical row
		// padding is an eighth.
		int iconSize = (int) GeneralUtils.getDpSize(context, 32);
		for (ApplicationInfo appInfo : appsInfos) {
			TextView tvApp = new TextView(context);
			Drawable icon = appInfo.loadIcon(pm);
			// setCompoundDrawables draws with the drawable's own bounds, so without setBounds the
			// icon would not appear at 32 dp.
			icon.setBounds(0, 0, iconSize, iconSize);
			tvApp.setCompoundDrawables(icon, null, null, null);
			tvApp.setCompoundDrawablePadding(iconSize / 4);
			tvApp.setText(appInfo.loadLabel(pm));
			tvApp.setTextColor(context.getResources().getColor(R.color.result_text));
			tvApp.setPadding(0, iconSize / 8, 0, iconSize / 8);
			liLaResultApps.addView(tvApp);
		}
	}
}
