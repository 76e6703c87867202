/*
 * Tests the hint that opens the more apps panel, and the bonus given for an app installed after it
 * was clicked. Layouts are inflated on their own, outside any activity screen, and Statistics and
 * AppSettings are read back from fresh objects to show values were saved.
 */
package com.elnevex.droid.optimizer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.ads.AdUtils;
import com.elnevex.droid.optimizer.settings.AppSettings;
import com.elnevex.droid.optimizer.settings.Statistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HintTest {

	private final Activity activity = Robolectric.setupActivity(Activity.class);

	/**
	 * Inflating into a FrameLayout parent resolves the root's layout params; the inflated root is
	 * returned.
	 */
	private RelativeLayout inflate(int layout) {
		FrameLayout parent = new FrameLayout(activity);
		LayoutInflater.from(activity).inflate(layout, parent, true);
		return (RelativeLayout) parent.getChildAt(0);
	}

	@Test
	public void hintShowsOnceAndOpensTheMoreAppsPanel() {
		RelativeLayout reLaHint = inflate(R.layout.hint);
		RelativeLayout reLaMoreAppsAd = inflate(R.layout.more_apps_ad);
		Statistics stats = new Statistics(activity);
		// The closed apps count is set before the check; with this value the hint is expected to
		// show.
		stats.setClosedAppsEver(251);

		Hint.checkShowHint(activity, reLaHint, stats, reLaMoreAppsAd, null);
		assertEquals(View.VISIBLE, reLaHint.getVisibility());
		// A fresh Statistics sees 1, so the shown count was saved.
		assertEquals(1, new Statistics(activity).getHintShown());

		reLaHint.findViewById(R.id.btnHintMoreApps).performClick();
		assertEquals(View.VISIBLE, reLaMoreAppsAd.getVisibility());
		LinearLayout liLaMoreApps = (LinearLayout) reLaMoreAppsAd.findViewById(R.id.liLaMoreApps);
		// The panel lists two apps.
		assertEquals(2, liLaMoreApps.getChildCount());

		liLaMoreApps.getChildAt(0).performClick();
		// The click remembers the package and the store package, joined by "#" and ended with ";",
		// and opens the store page.
		assertEquals("com.elnevex.snap.screenshot.free#com.android.vending;", AppSettings.getRememberedClickedApp(activity));
		assertEquals("market://details?id=com.elnevex.snap.screenshot.free",
				shadowOf(activity).getNextStartedActivity().getDataString());

		reLaMoreAppsAd.findViewById(R.id.btnCloseMoreAppsAd).performClick();
		assertEquals(View.GONE, reLaMoreAppsAd.getVisibility());

		reLaHint.setVisibility(View.GONE);
		// The hint was already shown once, so a second check leaves it hidden.
		Hint.checkShowHint(activity, reLaHint, new Statistics(activity), reLaMoreAppsAd, null);
		assertEquals(View.GONE, reLaHint.getVisibility());
	}

	@Test
	public void installedRememberedAppGivesItsBonusOnce() {
		// Remembered but not installed yet, so the first check gives no points.
		AppSettings.rememberClickedApp(activity, "com.elnevex.surprise", "com.android.vending");
		TextView tvMorePoints = new TextView(activity);
		Statistics stats = new Statistics(activity);
		AdUtils.checkRememberedApp(activity, stats, tvMorePoints);
		assertEquals(0, stats.getBonusPoints());

		PackageInfo surprise = new PackageInfo();
		surprise.packageName = "com.elnevex.surprise";
		shadowOf(activity.getPackageManager()).installPackage(surprise);
		AdUtils.checkRememberedApp(activity, stats, tvMorePoints);
		// Checking twice after the install must give the bonus only once, since the remembered
		// entry is cleared the first time.
		AdUtils.checkRememberedApp(activity, stats, tvMorePoints);

		long bonus = new Statistics(activity).getBonusPoints();
		assertEquals(AdUtils.BONUS_POINTS_INSTALLED_APP, bonus);
		assertEquals("+" + bonus, tvMorePoints.getText().toString());
		assertNull(AppSettings.getRememberedClickedApp(activity));
	}
}
