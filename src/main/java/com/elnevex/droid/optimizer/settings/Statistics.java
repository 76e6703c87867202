package com.elnevex.droid.optimizer.settings;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The counters the app keeps over all runs (closed apps, freed memory, deleted junk, ...). They are
 * stored as key=value lines in statistics.txt in the app data directory; a missing key keeps its
 * default of 0.
 */
public class Statistics {

	/** saveStatistics(true) asks for a rating (rateUs 2) once this many apps were closed. */
	private static final long RATE_US_AFTER_CLOSED_APPS = 100;

	private Context context;

	private long closedAppsEver = 0;
	private long freedMemoryEver = 0;
	private long deletedFilesMB = 0;
	private int highestPercentageEver = 0;
	private long lastActionTime = 0;
	private int lastRank = 0;
	/** 0 not asked yet, 2 ask now, 1 asked or rated. */
	private long rateUs = 0;
	private int hintShown = 0;
	/** Type of an achievement reached but not yet announced, 0 for none. */
	private long achievements = 0;
	private long appsInstalledSize = 0;
	/** 1 while a clicked app is remembered (see AppSettings.rememberClickedApp). */
	private long rememberedApps = 0;
	private long bonusPoints = 0;
	private long autoCleanUpTimes = 0;
	private long goodNightSchedulerMilliSec = 0;

	public Statistics(Context context) {
		this.context = context;
		loadStatistics();
	}

	private File getFile() {
		return new File(AppSettings.getAppDataDirPath(context) + "/statistics.txt");
	}

	public void loadStatistics() {
		Properties p = new Properties();
		try {
			FileInputStream in = new FileInputStream(getFile());
			p.load(in);
			in.close();
		} catch (IOException e) {
			// no statistics yet, every counter keeps its value
			return;
		}
		closedAppsEver = get(p, "closedAppsEver", closedAppsEver);
		freedMemoryEver = get(p, "freedMemoryEver", freedMemoryEver);
		deletedFilesMB = get(p, "deletedFilesMB", deletedFilesMB);
		highestPercentageEver = (int) get(p, "highestPercentageEver", highestPercentageEver);
		lastActionTime = get(p, "lastActionTime", lastActionTime);
		lastRank = (int) get(p, "lastRank", lastRank);
		rateUs = get(p, "rateUs", rateUs);
		hintShown = (int) get(p, "hintShown", hintShown);
		achievements = get(p, "achievements", achievements);
		appsInstalledSize = get(p, "appsInstalledSize", appsInstalledSize);
		rememberedApps = get(p, "rememberedApps", rememberedApps);
		bonusPoints = get(p, "bonusPoints", bonusPoints);
		autoCleanUpTimes = get(p, "autoCleanUpTimes", autoCleanUpTimes);
		goodNightSchedulerMilliSec = get(p, "goodNightSchedulerMilliSec", goodNightSchedulerMilliSec);
	}

	private static long get(Properties p, String key, long defaultValue) {
		try {
			return Long.parseLong(p.getProperty(key, "" + defaultValue).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * isAction is true after a clean-up or another action the user takes: it records the time of the
	 * last action (and asks for a rating once enough apps were closed) before writing.
	 */
	public void saveStatistics(boolean isAction) {
		if (isAction) {
			lastActionTime = System.currentTimeMillis();
			if (rateUs == 0 && closedAppsEver >= RATE_US_AFTER_CLOSED_APPS) {
				rateUs = 2;
			}
		}

		Properties p = new Properties();
		p.setProperty("closedAppsEver", "" + closedAppsEver);
		p.setProperty("freedMemoryEver", "" + freedMemoryEver);
		p.setProperty("deletedFilesMB", "" + deletedFilesMB);
		p.setProperty("highestPercentageEver", "" + highestPercentageEver);
		p.setProperty("lastActionTime", "" + lastActionTime);
		p.setProperty("lastRank", "" + lastRank);
		p.setProperty("rateUs", "" + rateUs);
		p.setProperty("hintShown", "" + hintShown);
		p.setProperty("achievements", "" + achievements);
		p.setProperty("appsInstalledSize", "" + appsInstalledSize);
		p.setProperty("rememberedApps", "" + rememberedApps);
		p.setProperty("bonusPoints", "" + bonusPoints);
		p.setProperty("autoCleanUpTimes", "" + autoCleanUpTimes);
		p.setProperty("goodNightSchedulerMilliSec", "" + goodNightSchedulerMilliSec);
		try {
			File file = getFile();
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			p.store(out, null);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public long getClosedAppsEver() {
		return closedAppsEver;
	}

	public void setClosedAppsEver(long closedAppsEver) {
		this.closedAppsEver = closedAppsEver;
	}

	public long getFreedMemoryEver() {
		return freedMemoryEver;
	}

	public void setFreedMemoryEver(long freedMemoryEver) {
		this.freedMemoryEver = freedMemoryEver;
	}

	public long getDeletedFilesMB() {
		return deletedFilesMB;
	}

	public void setDeletedFilesMB(long deletedFilesMB) {
		this.deletedFilesMB = deletedFilesMB;
	}

	public int getHighestPercentageEver() {
		return highestPercentageEver;
	}

	public void setHighestPercentageEver(int highestPercentageEver) {
		this.highestPercentageEver = highestPercentageEver;
	}

	public long getLastActionTime() {
		return lastActionTime;
	}

	public int getLastRank() {
		return lastRank;
	}

	public void setLastRank(int lastRank) {
		this.lastRank = lastRank;
	}

	public long getRateUs() {
		return rateUs;
	}

	public void setRateUs(long rateUs) {
		this.rateUs = rateUs;
	}

	public int getHintShown() {
		return hintShown;
	}

	public void setHintShown(int hintShown) {
		this.hintShown = hintShown;
	}

	public long getAchievements() {
		return achievements;
	}

	public void setAchievements(long achievements) {
		this.achievements = achievements;
	}

	public long getAppsInstalledSize() {
		return appsInstalledSize;
	}

	public void setAppsInstalledSize(long appsInstalledSize) {
		this.appsInstalledSize = appsInstalledSize;
	}

	public long getRememberedApps() {
		return rememberedApps;
	}

	public void setRememberedApps(long rememberedApps) {
		this.rememberedApps = rememberedApps;
	}

	public long getBonusPoints() {
		return bonusPoints;
	}

	public void addBonusPoints(long points) {
		this.bonusPoints += points;
	}

	public long getAutoCleanUpTimes() {
		return autoCleanUpTimes;
	}

	public void addAutoCleanUpTimes(long times) {
		this.autoCleanUpTimes += times;
	}

	public long getGoodNightSchedulerMilliSec() {
		return goodNightSchedulerMilliSec;
	}
}
