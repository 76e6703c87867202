/*
 * Turns a more-apps click into a reward once the app shows up as installed: checkRememberedApp
 * reads the stored entry, checks installation and only then grants, saves and shows the bonus.
 */
package com.elnevex.droid.optimizer.ads;

import android.content.Context;
import android.widget.TextView;

import com.elnevex.droid.optimizer.settings.AppSettings;
import com.elnevex.droid.optimizer.settings.Statistics;
import com.elnevex.droid.optimizer.utils.GeneralUtils;
import com.elnevex.droid.optimizer.utils.ViewUtils;

import java.io.File;

public class AdUtils {

	/** Points given once for installing an app remembered from the more-apps panel. */
	public static final int BONUS_POINTS_INSTALLED_APP = 100;

	/**
	 * If the app remembered by AppSettings.rememberClickedApp ("package#installer;") is installed
	 * now, adds its bonus points to stats, shows "+N" and forgets the app, so the bonus comes once.
	 */
	public static void checkRememberedApp(Context context, Statistics stats, TextView tvMorePoints) {
		String rememberedApp = AppSettings.getRememberedClickedApp(context);
		// No remembered app, or an entry without '#', ends the check with no change.
		if (rememberedApp == null || rememberedApp.indexOf('#') < 0)
			return;
		// The package name is the text before the first '#'.
		String packageName = rememberedApp.substring(0, rememberedApp.indexOf('#'));
		// Not installed yet: nothing changes and the same app is checked again on the next call.
		if (GeneralUtils.isAppInstalled(context, packageName)) {
			new File(AppSettings.getAppDataDirPath(context) + "/remapp.s").delete();
			stats.setRememberedApps(0);
			stats.addBonusPoints(BONUS_POINTS_INSTALLED_APP);
			stats.saveStatistics(false);
			tvMorePoints.setText("+" + BONUS_POINTS_INSTALLED_APP);
			ViewUtils.fadeInFadeOutView(context, tvMorePoints);
		}
	}
}
