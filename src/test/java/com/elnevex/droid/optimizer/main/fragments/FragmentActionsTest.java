/*
 * Tests the main screen's actions fragment through a fully started MainActivity: the one-touch
 * speed-up, the result panels behind the rings and buttons, the screens the action buttons launch,
 * and the notice for a newly reached rank. Running apps are faked by installing packages and
 * adding recent usage stats. Closed apps are recorded by the KillingActivityManager shadow from
 * CleanUtilsTest. Stored statistics are seeded before start() so the fragment reads them when it
 * is created.
 */
package com.elnevex.droid.optimizer.main.fragments;

import static com.elnevex.droid.optimizer.main.MainActivityTest.idle;
import static com.elnevex.droid.optimizer.main.MainActivityTest.start;
import static com.elnevex.droid.optimizer.main.MainActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.actions.CleanUpActivity;
import com.elnevex.droid.optimizer.actions.appmanager.AppManagerActivity;
import com.elnevex.droid.optimizer.actions.autoactions.actions.autocleanup.AutoCleanersActivity;
import com.elnevex.droid.optimizer.actions.oneclicksettings.OneClickCleanUpSettingsActivity;
import com.elnevex.droid.optimizer.main.MainActivity;
import com.elnevex.droid.optimizer.ranking.Ranking;
import com.elnevex.droid.optimizer.settings.AppSettings;
import com.elnevex.droid.optimizer.settings.Statistics;
import com.elnevex.droid.optimizer.utils.CleanUtilsTest;
import com.elnevex.droid.optimizer.utils.CleanUtilsTest.KillingActivityManager;
import com.elnevex.droid.optimizer.views.ColoredBackgroundView;
import com.elnevex.general.Components.Utils.SharedPrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The shadow swaps in the ActivityManager whose killBackgroundProcesses only records package
 * names, so the tests can assert exactly which apps were closed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KillingActivityManager.class)
public class FragmentActionsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// The killed list is static and shared with CleanUtilsTest, so it must be emptied before
		// each test or earlier kills would leak into the assertions.
		KillingActivityManager.killed.clear();
		// Marks the privacy policy as accepted up front, so the main screen starts with its normal
		// action views.
		SharedPrefsUtils.setAcceptedPrivacyPolicy(context, true);
	}

	/**
	 * An app counts as running here only when it is both installed in the shadow package manager
	 * and present in recent usage stats, so both are set for each name.
	 */
	private void running(String... packageNames) {
		for (String name : packageNames) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			shadowOf(context.getPackageManager()).installPackage(info);
		}
		CleanUtilsTest.addRecentlyUsedApps(context, packageNames);
	}

	@Test
	public void oneTouchSpeedUpClosesAppsOutsideWhitelistAndShowsThem() {
		// Makes AsyncTask work run straight away on the calling thread, so the clean-up has
		// finished before the assertions run.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// com.kept is whitelisted and must survive, while com.game is the only app expected to be
		// closed.
		AppSettings.saveWhiteList(new ArrayList<String>(Arrays.asList("com.kept")), context);
		running("com.game", "com.kept");
		Statistics stats = new Statistics(context);
		// The rate-us counter starts at 2, and the final assertion expects exactly one clean-up to
		// lower it to 1.
		stats.setRateUs(2);
		stats.saveStatistics(false);
		MainActivity activity = start();
		// The rank points text is captured before the clean-up, so the test can show that closing
		// an app adds points.
		String points = text(activity, R.id.tvRankPoints);

		// The one-click button is sent a raw ACTION_DOWN at (1,1) and no click, so the test
		// expects the speed-up to start from the touch-down alone.
		activity.findViewById(R.id.btnOneClick).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idle(2);

		assertEquals(Arrays.asList("com.game"), KillingActivityManager.killed);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.reLaResult).getVisibility());
		// The result text starts with the number of closed apps: one, for com.game.
		assertTrue(text(activity, R.id.tvResultInfo).startsWith("1 "));
		// One row is added per closed app.
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.liLaResultApps)).getChildCount());
		assertFalse(text(activity, R.id.tvLastAction).isEmpty());
		assertNotEquals(points, text(activity, R.id.tvRankPoints));
		// dialogLike is a static field on FragmentActions; the test expects it to be showing after
		// this clean-up.
		assertTrue(FragmentActions.dialogLike.isShowing());
		assertEquals(1, new Statistics(context).getRateUs());
	}

	@Test
	public void ringsAndBatteryButtonOpenTheirResults() {
		running("com.game");
		// The broadcast is sticky, so the battery state is already there when the activity starts.
		// Level 50 of scale 100 gives 50%, temperature 250 in tenths of a degree gives 25.0 °C,
		// and 4100 mV gives 4.1 V, as asserted below.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 250).putExtra(BatteryManager.EXTRA_VOLTAGE, 4100));
		MainActivity activity = start();

		// The coloured ring opens the running-apps result, with one row for com.game.
		activity.findViewById(R.id.oneClickRingColor).performClick();
		assertEquals(activity.getString(R.string.running_apps), text(activity, R.id.tvResultTitle));
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.liLaResultApps)).getChildCount());

		activity.findViewById(R.id.infoViewSpace).performClick();
		assertTrue(text(activity, R.id.tvResultInfo).startsWith(activity.getString(R.string.internal_storage)));

		// The rank panel shows the rank part and achievements and hides the plain info text that
		// the earlier panels used.
		activity.findViewById(R.id.infoViewRank).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.reLaResultRankPart).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.liLaAchievements).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tvResultInfo).getVisibility());

		activity.findViewById(R.id.btnBatteryStats).performClick();
		assertEquals("Level: 50%\nStatus: Charging\nTemperature: 25.0 \u00B0C\nVoltage: 4.1 V",
				text(activity, R.id.tvResultInfo));
	}

	@Test
	public void actionButtonsOpenTheirScreensWithTheColour() {
		MainActivity activity = start();
		// The background colour is read once, and every launched screen must receive this same
		// value in the colour extra.
		int color = ((ColoredBackgroundView) activity.findViewById(R.id.vColoredBackground)).getColor();
		int[] buttons = { R.id.btnCleanUp, R.id.ivOneClickSettings, R.id.btnPrivacy, R.id.btnAppManager, R.id.btnAutoCleanUp };
		// Each entry lines up with the button at the same index. The privacy button and the app
		// manager button both open AppManagerActivity.
		Class<?>[] screens = { CleanUpActivity.class, OneClickCleanUpSettingsActivity.class,
				AppManagerActivity.class, AppManagerActivity.class, AutoCleanersActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertEquals(color, started.getIntExtra("com.elnevex.droid.optimizer.color", 0));
			// Only the privacy button sets the PRIVACY extra, and that flag is what tells its
			// AppManagerActivity launch apart from the plain app manager one.
			assertEquals(buttons[i] == R.id.btnPrivacy, started.getBooleanExtra(FragmentActions.PRIVACY, false));
		}
	}

	@Test
	public void newRankShowsExclamationAndOffersSharing() {
		Statistics stats = new Statistics(context);
		// 100000 closed apps give 100000 points, far above rank 1. The stored last rank stays at
		// 1, so the current rank counts as newly reached.
		stats.setClosedAppsEver(100000);
		stats.setLastRank(1);
		stats.saveStatistics(false);
		// This guards the precondition: without a rank above the stored one there would be nothing
		// new to announce.
		assertTrue(new Ranking(context, stats).getCurrentRank() > 1);

		MainActivity activity = start();
		// For a new rank the points label shows "!" in place of a number, and the
		// share-achievement dialog opens by itself.
		assertEquals("!", text(activity, R.id.tvPoints));
		assertTrue(FragmentActions.dialogShareAchievement.isShowing());
	}
}
