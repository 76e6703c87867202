/*
 * Robolectric tests for the clean-up screen, using a shadow activity manager whose killed list the
 * tests read. startWithRunningApps saves the toast setting, a whitelist holding com.kept and three
 * recently used apps, and optionally registers a browser. It then opens the activity and presses
 * the clean-up button. The tests check which packages ended up killed, whether the result shows as
 * a dialog or a toast, the open-browser button, and the junk finder button.
 */
package com.elnevex.droid.optimizer.actions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.actions.junkfinder.JunkFinderActivity;
import com.elnevex.droid.optimizer.dialog.DialogResult;
import com.elnevex.droid.optimizer.settings.AppSettings;
import com.elnevex.droid.optimizer.utils.CleanUtilsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CleanUtilsTest.KillingActivityManager.class)
public class CleanUpActivityTest {

	private CleanUpActivity startWithRunningApps(boolean showToast, boolean browser) {
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		// The killed list is static, so it is cleared here; otherwise counts from an earlier test
		// would add up.
		CleanUtilsTest.KillingActivityManager.killed.clear();
		AppSettings settings = new AppSettings();
		settings.setShowToast(showToast);
		settings.saveSettings(context);
		// com.kept is whitelisted, so of the three apps only com.first and com.second are expected
		// in the killed list.
		AppSettings.saveWhiteList(new ArrayList<String>(Arrays.asList("com.kept")), context);
		CleanUtilsTest.addRecentlyUsedApps(context, "com.first", "com.kept", "com.second");
		if (browser) {
			ComponentName browserActivity = new ComponentName("com.browser", "com.browser.Browser");
			// A VIEW filter with the DEFAULT category and the http scheme lets the fake browser
			// resolve web links, which the open-browser button depends on.
			IntentFilter webPages = new IntentFilter(Intent.ACTION_VIEW);
			webPages.addCategory(Intent.CATEGORY_DEFAULT);
			webPages.addDataScheme("http");
			shadowOf(context.getPackageManager()).addActivityIfNotPresent(browserActivity);
			shadowOf(context.getPackageManager()).addIntentFilterForActivity(browserActivity, webPages);
		}
		CleanUpActivity activity = Robolectric.setupActivity(CleanUpActivity.class);
		activity.findViewById(R.id.btnCleanUpNow).performClick();
		return activity;
	}

	@Test
	public void cleanUpNowClosesAppsOutsideWhitelistAndShowsResultDialog() {
		startWithRunningApps(false, false);

		assertEquals(new HashSet<String>(Arrays.asList("com.first", "com.second")), new HashSet<String>(CleanUtilsTest.KillingActivityManager.killed));
		assertEquals(2, CleanUtilsTest.KillingActivityManager.killed.size());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DialogResult);
		// The big result text begins with the number of closed apps, 2 here.
		assertTrue(((DialogResult) dialog).getTvResultInfoBig().getText().toString().startsWith("2 "));
		assertEquals(View.GONE, dialog.findViewById(R.id.btnOpenBrowser).getVisibility());
	}

	@Test
	public void openBrowserButtonShowsWhenBrowserResolves() {
		startWithRunningApps(false, true);
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.btnOpenBrowser).getVisibility());
	}

	@Test
	public void showToastReportsAsToastInsteadOfDialog() {
		startWithRunningApps(true, false);
		// Runs up to one second of main-thread work queued by the clean-up before the toast is
		// checked.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

		assertEquals(2, CleanUtilsTest.KillingActivityManager.killed.size());
		assertNull(ShadowDialog.getLatestDialog());
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void junkFinderButtonOpensJunkFinder() {
		CleanUpActivity activity = Robolectric.setupActivity(CleanUpActivity.class);
		activity.findViewById(R.id.btnJunkFinder).performClick();
		// The button's intent must name the junk finder class.
		assertEquals(JunkFinderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
