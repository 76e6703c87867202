/*
 * Checks how AppSettings persists its options and lists. Values from a settings line are read by
 * their position, keys are ignored, and missing ones keep their defaults. Filtering the whitelist
 * for installed apps also rewrites the saved list. A remembered clicked app is written encrypted
 * and counted in Statistics.
 */
package com.elnevex.droid.optimizer.settings;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void settingsSurviveSaveAndLoad() {
		AppSettings saved = new AppSettings();
		saved.setShowToast(false);
		saved.setFirstTimeAutoClean(1234567L);
		saved.setWidgetUpdateInterval(5);
		saved.setOneClickDeleteFoldersChecked(true);
		saved.saveSettings(context);

		AppSettings loaded = new AppSettings();
		// loadSettings returns true after a save and restores every value the earlier instance
		// set.
		assertTrue(loaded.loadSettings(context));
		assertFalse(loaded.isToastShown());
		assertEquals(1234567L, loaded.getFirstTimeAutoClean());
		assertEquals(5, loaded.getWidgetUpdateInterval());
		assertTrue(loaded.isOneClickDeleteFoldersChecked());
	}

	@Test
	public void valuesAreReadByPositionNotByKey() {
		AppSettings settings = new AppSettings();
		// The line is a '#'-separated list of key=value pairs. The keys here are meaningless, so
		// only their order decides which setting each value fills.
		settings.getContentFromFile("a=false#b=false#c=true#d=false#e=77#");
		assertFalse(settings.isActivatedChecked());
		assertFalse(settings.isEndAppsChecked());
		assertTrue(settings.isCleanCacheChecked());
		assertEquals(77L, settings.getFirstTimeAutoClean());
		assertTrue(settings.isOneClickEndAppsChecked()); // not in the line: default kept
	}

	@Test
	public void whitelistFilteringDropsAppsNotInstalled() {
		String own = context.getPackageName();
		AppSettings.saveWhiteList(new ArrayList<String>(Arrays.asList(own, "not.installed")), context);
		assertEquals(Arrays.asList(own, "not.installed"), AppSettings.getWhiteList(context, false));
		// Asking with filtering drops the package that is not installed.
		assertEquals(Arrays.asList(own), AppSettings.getWhiteList(context, true));
		// The later unfiltered read also lacks the missing package, so filtering saves the trimmed
		// list back.
		assertEquals(Arrays.asList(own), AppSettings.getWhiteList(context, false));
	}

	@Test
	public void rememberedAppIsStoredEncrypted() throws Exception {
		AppSettings.rememberClickedApp(context, "com.elnevex.surprise", "market");
		BufferedReader reader = new BufferedReader(new FileReader(new File(AppSettings.getAppDataDirPath(context), "remapp.s")));
		String line = reader.readLine();
		reader.close();
		// The stored line must not hold the package name in plain text.
		assertFalse(line.contains("surprise"));
		// Reading decrypts the stored entry into the form "package#source;".
		assertEquals("com.elnevex.surprise#market;", AppSettings.getRememberedClickedApp(context));
		assertEquals(1L, new Statistics(context).getRememberedApps());

		// an installed app is not remembered
		AppSettings.rememberClickedApp(context, context.getPackageName(), "market");
		assertEquals("com.elnevex.surprise#market;", AppSettings.getRememberedClickedApp(context));
	}
}
