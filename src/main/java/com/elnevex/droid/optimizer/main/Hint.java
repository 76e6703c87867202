/*
 * Shows a one-time hint panel once the user has closed more than 250 apps, and wires up its
 * buttons. checkShowHint marks the hint as shown and saves the statistics before any version
 * check, so the hint is offered at most once. showHint makes the panel visible and fades it out on
 * a tap on the panel or its close button. It also lets the hint area and its button open the
 * more-apps ad panel.
 */
package com.elnevex.droid.optimizer.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.appnext.base.Appnext;
import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.ads.AdManager;
import com.elnevex.droid.optimizer.settings.Statistics;
import com.elnevex.droid.optimizer.utils.ViewUtils;

public class Hint {

	public static void checkShowHint(final Context context, final RelativeLayout reLaHint, Statistics stats, RelativeLayout reLaMoreAppsAd, Appnext appnext){
		// Example: with the flag at 0 and 251 closed apps the hint is shown; at exactly 250 closed
		// apps it is not.
		if (stats.getHintShown() == 0
				&& stats.getClosedAppsEver() > 250) {
			stats.setHintShown(1);
			stats.saveStatistics(false);

			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
				if (reLaHint != null){
					showHint(context, reLaHint, reLaMoreAppsAd, appnext);
				}
			}
		}
	}

	@SuppressLint("NewApi")
	private static void showHint(final Context context, final RelativeLayout reLaHint, final RelativeLayout reLaMoreAppsAd, Appnext appnext) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ImageButton btnClose = (ImageButton) reLaHint.findViewById(R.id.btnCloseHint);
			reLaHint.setVisibility(View.VISIBLE);

			View.OnClickListener clickHide = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewUtils.fadeInOrOutAlphaOnlyVisible(context, reLaHint, false);
				}
			};

			reLaHint.setOnClickListener(clickHide);
			btnClose.setOnClickListener(clickHide);

			View.OnClickListener clickShowMoreApps = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The ad panel is slid in, and a new AdManager created, only while the panel
					// is GONE. A tap while it is in any other state does nothing.
					if(reLaMoreAppsAd.getVisibility() == View.GONE){
						ViewUtils.slideInFromBottom(context, reLaMoreAppsAd);
						new AdManager(context, reLaMoreAppsAd);
						ViewUtils.fadeInOrOutAlphaOnlyVisible(context, reLaHint, false);
					}
				}
			};

			reLaHint.findViewById(R.id.liLaHint).setOnClickListener(clickShowMoreApps);
			reLaHint.findViewById(R.id.btnHintMoreApps).setOnClickListener(clickShowMoreApps);
		}
	}
}
