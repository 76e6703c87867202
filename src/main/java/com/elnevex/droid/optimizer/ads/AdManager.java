/*
 * Builds the more-apps panel: one text row per listed app, where a tap stores the app as
 * remembered and opens its store page, plus a close button that hides the panel. All work happens
 * in the constructor, which also makes the panel visible; the object keeps no state.
 */
package com.elnevex.droid.optimizer.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.settings.AppSettings;
import com.elnevex.droid.optimizer.utils.GeneralUtils;

/**
 * Fills and shows the more-apps panel with the maker's other apps. A tap on an app remembers it
 * (AdUtils.checkRememberedApp gives the bonus once it is installed) and opens its store page.
 */
public class AdManager {

	/**
	 * Stored with each remembered app as its installer package.
	 */
	public static final String INSTALLER = "com.android.vending";
	/** Package and name of each app the panel lists. */
	private static final String[] APP_PACKAGES = {"com.elnevex.snap.screenshot.free", "com.elnevex.surprise"};
	/**
	 * Parallel to APP_PACKAGES: entry i names package i, so both arrays must keep the same length
	 * and order.
	 */
	private static final int[] APP_NAMES = {R.string.more_apps_snap, R.string.more_apps_surprise};

	public AdManager(final Context context, final RelativeLayout reLaMoreAppsAd) {
		LinearLayout liLaMoreApps = (LinearLayout) reLaMoreAppsAd.findViewById(R.id.liLaMoreApps);
		// Clears earlier rows so building the panel again does not list the apps twice.
		liLaMoreApps.removeAllViews();
		for (int i = 0; i < APP_PACKAGES.length; i++) {
			final String packageName = APP_PACKAGES[i];
			// Inflated with attachToRoot false so the row takes the panel's layout params, then
			// added below.
			TextView tvApp = (TextView) LayoutInflater.from(context).inflate(R.layout.more_apps_row, liLaMoreApps, false);
			tvApp.setText(APP_NAMES[i]);
			tvApp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AppSettings.rememberClickedApp(context, packageName, INSTALLER);
					GeneralUtils.openStore(context, "details?id=" + packageName);
				}
			});
			liLaMoreApps.addView(tvApp);
		}

		reLaMoreAppsAd.findViewById(R.id.btnCloseMoreAppsAd).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reLaMoreAppsAd.setVisibility(View.GONE);
			}
		});
		reLaMoreAppsAd.setVisibility(View.VISIBLE);
	}
}
