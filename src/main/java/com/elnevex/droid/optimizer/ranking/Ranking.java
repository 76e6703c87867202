/*
 * Turns the Statistics counters into points in the constructor, and the points into the rank found
 * in ranks. The getters for name, icon, next rank's points and percentage all read currentRank,
 * which counts from 1 while the arrays count from 0. The static methods map an achievement type
 * 1..4 to its stat, and the stat to a level 0..3 by the thresholds in ACHIEVEMENT_LEVELS. They
 * also build the level string that Statistics compares before and after an action.
 */
package com.elnevex.droid.optimizer.ranking;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.settings.Statistics;

/**
 * The user's points and rank, worked out from the Statistics the app keeps, and the levels of the
 * four achievements.
 *
 * Point rule:
 *   1 point per closed app
 * + 1 point per 100 MB of freed memory
 * + 1 point per 10 MB of deleted junk files
 * + 10 points per automatic clean-up
 * + 1 point per hour of good-night scheduler time
 * + the bonus points.
 *
 * Ranks (1 is the first): rank N starts at ranks[N - 1] points,
 * 1: 0, 2: 25, 3: 100, 4: 250, 5: 500, 6: 1000, 7: 2500, 8: 5000, 9: 10000, 10: 25000.
 * Each rank has its name in the array rank_names and its icon in rank_icons, in this order.
 *
 * Achievement levels (types 1 to 4, in RankingView's order): bronze, silver, gold at
 * 1 scheduler: 8, 56, 240 hours; 2 junk files: 100, 1000, 10000 MB; 3 closed apps: 100, 1000, 10000;
 * 4 automatic clean-up: 1, 30, 365 runs.
 */
public class Ranking {

	private static final long MB = 1024 * 1024;
	public static final long HOUR_MS = 60 * 60 * 1000;

	/**
	 * Must stay in rising order, because the rank search stops at the first value above the
	 * points.
	 */
	public final long[] ranks = { 0, 25, 100, 250, 500, 1000, 2500, 5000, 10000, 25000 };

	/**
	 * Rows are the types 1..4; the first row is in milliseconds, so it can be compared with the
	 * scheduler's raw stat.
	 */
	private static final long[][] ACHIEVEMENT_LEVELS = {
			{ 8 * HOUR_MS, 56 * HOUR_MS, 240 * HOUR_MS },
			{ 100, 1000, 10000 },
			{ 100, 1000, 10000 },
			{ 1, 30, 365 } };

	private Context context;
	private long points;
	private int currentRank;

	public Ranking(Context context, Statistics stats) {
		this.context = context;

		// Integer divisions drop remainders. Example: 80 closed apps, 1536 MB freed (15), 45 MB
		// deleted (4), 2 automatic clean-ups (20), 3.5 scheduler hours (3) and no bonus give 122
		// points.
		points = stats.getClosedAppsEver()
				+ stats.getFreedMemoryEver() / (100 * MB)
				+ stats.getDeletedFilesMB() / 10
				+ stats.getAutoCleanUpTimes() * 10
				+ stats.getGoodNightSchedulerMilliSec() / HOUR_MS
				+ stats.getBonusPoints();

		// the first rank is held from the start, even if freed memory summed up below zero
		currentRank = 1;
		// For 122 points, ranks[1] = 25 and ranks[2] = 100 are reached but ranks[3] = 250 is not,
		// so the rank is 3.
		while (currentRank < ranks.length && ranks[currentRank] <= points) {
			currentRank++;
		}
	}

	public long getPoints() {
		return points;
	}

	public int getCurrentRank() {
		return currentRank;
	}

	public String getCurrentRankName() {
		return context.getResources().getStringArray(R.array.rank_names)[currentRank - 1];
	}

	/** The points the next rank starts at; on the last rank, the points of that rank. */
	public long getPointsOfNextRank() {
		// On the last rank (10), currentRank is clamped to index 9, which gives 25000.
		return ranks[Math.min(currentRank, ranks.length - 1)];
	}

	/** 0..100 of the way from the start of the current rank to the next; 100 on the last rank. */
	public int getPercentageToNextRank() {
		if (currentRank >= ranks.length) {
			return 100;
		}
		long start = ranks[currentRank - 1];
		// For 122 points on rank 3: (122 - 100) * 100 / (250 - 100) = 14.
		return (int) (Math.max(0, points - start) * 100 / (ranks[currentRank] - start));
	}

	public Drawable getDrRankImage() {
		TypedArray icons = context.getResources().obtainTypedArray(R.array.rank_icons);
		Drawable drRank = icons.getDrawable(currentRank - 1);
		icons.recycle();
		return drRank;
	}

	/** The rank image in white, for coloured backgrounds. */
	public Drawable getDrRankImageWhite() {
		// mutate keeps the white filter off other drawables loaded from the same resource.
		Drawable drRank = getDrRankImage().mutate();
		drRank.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
		return drRank;
	}

	public static boolean isLastRank(Context context, Ranking ranking) {
		return ranking.getCurrentRank() == ranking.ranks.length;
	}

	/** The stat an achievement type is measured by (the scheduler's in milliseconds). */
	public static long getAchievementValue(Statistics stats, int type) {
		switch (type) {
			case 1:
				return stats.getGoodNightSchedulerMilliSec();
			case 2:
				return stats.getDeletedFilesMB();
			case 3:
				return stats.getClosedAppsEver();
			default:
				return stats.getAutoCleanUpTimes();
		}
	}

	/** 0 (none yet) to 3 (gold) for an achievement type 1..4 and its stat. */
	public static int getAchievementLevel(int type, long value) {
		int level = 0;
		// Example, type 4 with 30 runs: 30 >= 1 and 30 >= 30 but not 365, so the level is 2.
		while (level < 3 && value >= ACHIEVEMENT_LEVELS[type - 1][level]) {
			level++;
		}
		return level;
	}

	/** The stat at which a level (1..3) of an achievement type is reached. */
	public static long getAchievementLevelValue(int type, int level) {
		return ACHIEVEMENT_LEVELS[type - 1][level - 1];
	}

	/**
	 * "A" followed by the levels '0'..'3' of the achievements 1 to 4 (scheduler, junk files,
	 * closed apps, automatic clean-up), e.g. "A0210".
	 */
	public static String getExactAchievementsFromStats(Statistics stats) {
		String achievements = "A";
		for (int type = 1; type <= 4; type++) {
			// Each int level is appended as one digit, so comparing the characters compares the
			// levels.
			achievements += getAchievementLevel(type, getAchievementValue(stats, type));
		}
		return achievements;
	}
}
