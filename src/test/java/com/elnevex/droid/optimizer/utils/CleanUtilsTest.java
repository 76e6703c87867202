/*
 * Tests CleanUtils.oneClickClean end to end on Robolectric. The KillingActivityManager shadow
 * records each killed package and raises available memory. Running apps come from recent usage
 * stats added by addRecentlyUsedApps, which FragmentActionsTest reuses. One test closes apps that
 * are not whitelisted and counts them in Statistics. Another deletes the files in a selected
 * folder twice and checks that the deleted-megabyte total adds up.
 */
package com.elnevex.droid.optimizer.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.elnevex.droid.optimizer.actions.autoactions.actions.autocleanup.SelectedFolder;
import com.elnevex.droid.optimizer.main.resultinfo.ResultInfoContainer;
import com.elnevex.droid.optimizer.settings.AppSettings;
import com.elnevex.droid.optimizer.settings.Statistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CleanUtilsTest.KillingActivityManager.class)
public class CleanUtilsTest {

	/** Each kill frees 10 MB. */
	@Implements(ActivityManager.class)
	public static class KillingActivityManager extends ShadowActivityManager {
		/**
		 * The list is static and shared by every test that uses this shadow, so each user must
		 * clear it first.
		 */
		public static ArrayList<String> killed = new ArrayList<String>();

		@Implementation
		protected void killBackgroundProcesses(String packageName) {
			killed.add(packageName);
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			// Available memory is set to 100 MB plus 10 MB per kill so far. After two kills it is
			// 120 MB, so every kill shows freed memory.
			info.availMem = (100 + killed.size() * 10) * 1024L * 1024L;
			setMemoryInfo(info);
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();

	/** Apps used a moment ago: what CleanUtils finds running when /proc shows none. */
	public static void addRecentlyUsedApps(Context context, String... names) {
		UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		long now = System.currentTimeMillis();
		for (String name : names) {
			// Each app was first used 50 s ago and last used 1 s ago, which places it in the
			// current usage window.
			shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
					.setPackageName(name).setFirstTimeStamp(now - 50000).setLastTimeStamp(now - 1000).build());
		}
	}

	@Test
	public void oneClickCleanClosesRunningAppsOutsideWhitelistAndCountsThem() {
		KillingActivityManager.killed.clear();
		AppSettings.saveWhiteList(new ArrayList<String>(Arrays.asList("com.kept")), context);
		addRecentlyUsedApps(context, "com.first", "com.kept", "com.second");

		String result = CleanUtils.oneClickClean(context, CleanUtils.SHOW_DIALOG, true);

		// The order of kills is not fixed, so the names are compared as a set. The size check
		// below also catches an app killed twice.
		assertEquals(new HashSet<String>(Arrays.asList("com.first", "com.second")), new HashSet<String>(KillingActivityManager.killed));
		assertEquals(2, KillingActivityManager.killed.size());
		// The result text starts with the number of closed apps; the message is passed so a
		// failure shows the full text.
		assertTrue(result, result.startsWith("2 "));
		Statistics stats = new Statistics(context);
		assertEquals(2, stats.getClosedAppsEver());
		assertTrue(stats.getLastActionTime() > 0);
	}

	private void fillSelectedFolder(File folder) throws Exception {
		folder.mkdirs();
		// setLength produces a 3 MiB file without writing any data, which is enough for the size
		// and count checks.
		new RandomAccessFile(new File(folder, "old.zip"), "rw").setLength(3 * 1024 * 1024);
	}

	@Test
	public void deletingSelectedFoldersCountsFilesAndMegabytes() throws Exception {
		File folder = new File(context.getFilesDir(), "Download/old");
		fillSelectedFolder(folder);
		SharedPrefsUtils.saveSelectedFolderList(context, new ArrayList<SelectedFolder>(Arrays.asList(new SelectedFolder(folder.getPath()))));
		AppSettings settings = new AppSettings();
		// The current settings are loaded before the folder option is turned on, so saving does
		// not reset the other stored settings.
		settings.loadSettings(context);
		settings.setOneClickDeleteFoldersChecked(true);
		settings.saveSettings(context);

		String result = CleanUtils.oneClickClean(context, CleanUtils.SHOW_DIALOG, true);
		// The text shows one deleted file and a size beginning with 3.
		assertTrue(result, result.contains(": 1 (3"));
		assertEquals(3, new Statistics(context).getDeletedFilesMB());

		// The first clean removed the folder's contents, so it is refilled before the second pass.
		fillSelectedFolder(folder);
		ResultInfoContainer resInfCon = CleanUtils.oneClickCleanResultInfo(context, CleanUtils.SHOW_NIX, true, new ArrayList<String>());
		assertEquals(1, resInfCon.deletedFiles);
		assertEquals(MemoryUtils.formatSizeToString(3 * 1024 * 1024), resInfCon.deletedFilesSize);
		// The megabyte total adds up across clean-ups: 3 plus 3 gives 6.
		assertEquals(6, new Statistics(context).getDeletedFilesMB());
	}
}
