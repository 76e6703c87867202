/*
 * Holds the app manager screen's views in public fields that the activity reads and writes
 * directly. setUpViews must run first: it sets the light or dark content view by the saved
 * preference and fills every field. The privacy methods then work on the title and the
 * not-suspicious button it found.
 */
package com.elnevex.droid.optimizer.actions.appmanager;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.utils.SharedPrefsUtils;

/** The views of the app manager screen. */
public class AppManagerViews {

	/**
	 * All fields stay null until setUpViews runs.
	 */
	public ExpandableListView appList;
	public Spinner spinnerSortBy;
	public Spinner spinnerFilter;
	public CheckBox chkboxCheckAll;
	public LinearLayout liLaButtonsForSelectedApps;
	public ImageButton btnDeleteAll;
	public TextView tvDeleteAll;
	public ImageButton btnStopAll;
	public Button btnNotSuspiciousApp;
	public TextView tvDisableAll;
	public RelativeLayout reLaProcess;
	public ImageView ivLoadedApps;
	public ImageView ivLoadedAppsBig;
	public TextView tvLoadedApps;
	public RelativeLayout reLaTitle;
	public TextView tvTitle;
	public TextView tvWhiteListExplanation;

	/** Sets the content view of the activity and finds its views. */
	public void setUpViews(AppManagerActivity activity) {
		// Both layouts must carry every id looked up below, since findViewById returns null for a
		// missing one and that field would stay null.
		if (SharedPrefsUtils.isDarkDesignActive(activity)) {
			activity.setContentView(R.layout.app_manager_dark);
		} else {
			activity.setContentView(R.layout.app_manager);
		}
		appList = (ExpandableListView) activity.findViewById(R.id.appList);
		spinnerSortBy = (Spinner) activity.findViewById(R.id.spinnerSortBy);
		spinnerFilter = (Spinner) activity.findViewById(R.id.spinnerFilter);
		chkboxCheckAll = (CheckBox) activity.findViewById(R.id.chkboxCheckAll);
		liLaButtonsForSelectedApps = (LinearLayout) activity.findViewById(R.id.liLaButtonsForSelectedApps);
		btnDeleteAll = (ImageButton) activity.findViewById(R.id.btnDeleteAll);
		tvDeleteAll = (TextView) activity.findViewById(R.id.tvDeleteAll);
		btnStopAll = (ImageButton) activity.findViewById(R.id.btnStopAll);
		btnNotSuspiciousApp = (Button) activity.findViewById(R.id.btnNotSuspiciousApp);
		tvDisableAll = (TextView) activity.findViewById(R.id.tvDisableAll);
		reLaProcess = (RelativeLayout) activity.findViewById(R.id.reLaProcess);
		ivLoadedApps = (ImageView) activity.findViewById(R.id.ivLoadedApps);
		ivLoadedAppsBig = (ImageView) activity.findViewById(R.id.ivLoadedAppsBig);
		tvLoadedApps = (TextView) activity.findViewById(R.id.tvLoadedApps);
		reLaTitle = (RelativeLayout) activity.findViewById(R.id.reLaTitle);
		tvTitle = (TextView) activity.findViewById(R.id.tvTitle);
		tvWhiteListExplanation = (TextView) activity.findViewById(R.id.tvWhiteListExplanation);
	}

	/** Privacy mode: shows the not-suspicious button and the count of suspicious apps in the title. */
	public void setUpPrivacyStuff(Context context, int criticalPermissionsApps) {
		// The count is shown as passed in; this method does not compute it.
		btnNotSuspiciousApp.setVisibility(View.VISIBLE);
		updateSuspiciousAppsFoundTitle(criticalPermissionsApps);
	}

	/**
	 * Call again whenever the count changes; it replaces the whole title with the formatted
	 * suspicious-apps string, with the count filled in.
	 */
	public void updateSuspiciousAppsFoundTitle(int criticalPermissionsApps) {
		// The context comes from the title view itself, so no activity reference is needed.
		tvTitle.setText(tvTitle.getContext().getString(R.string.suspicious_apps_found, criticalPermissionsApps));
	}
}
