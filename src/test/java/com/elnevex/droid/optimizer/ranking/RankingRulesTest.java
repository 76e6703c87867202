/*
 * Pins the point, rank and achievement arithmetic of Ranking and the check rule of AchievementBar,
 * using in-memory Statistics built by the stats helper. A second test follows saveStatistics(true)
 * as closed apps cross the first apps level, and shows that the achievement code is stored once
 * and not reported again for the same level.
 */
package com.elnevex.droid.optimizer.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevex.droid.optimizer.settings.Statistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RankingRulesTest {

	private static final long MB = 1024 * 1024;
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The statistics are built in memory and not saved. The pure rule checks pass them straight to
	 * Ranking.
	 */
	private Statistics stats(long closedApps, long freedBytes, long junkMB, long autoCleanUps, long bonus) {
		Statistics stats = new Statistics(context);
		stats.setClosedAppsEver(closedApps);
		stats.setFreedMemoryEver(freedBytes);
		stats.setDeletedFilesMB(junkMB);
		stats.addAutoCleanUpTimes(autoCleanUps);
		stats.addBonusPoints(bonus);
		return stats;
	}

	/**
	 * With only closed apps set, the app count is the point total, since each app is worth one
	 * point.
	 */
	private Ranking ranking(long points) {
		return new Ranking(context, stats(points, 0, 0, 0, 0));
	}

	@Test
	public void pointRankAndLevelRules() {
		// 1 per app, 1 per 100 MB freed, 1 per 10 MB junk, 10 per automatic clean-up, bonus
		assertEquals(10 + 3 + 5 + 20 + 7, new Ranking(context, stats(10, 300 * MB + 1, 59, 2, 7)).getPoints());

		Ranking r = ranking(24);
		assertEquals(1, r.getCurrentRank());
		assertEquals(25, r.getPointsOfNextRank());
		// 24 of the 25 points needed for rank 2 is 96%.
		assertEquals(96, r.getPercentageToNextRank());
		r = ranking(25);
		assertEquals(2, r.getCurrentRank());
		// Reaching a rank's threshold exactly starts it at 0% toward the next rank.
		assertEquals(0, r.getPercentageToNextRank());
		r = ranking(24999);
		assertEquals(9, r.getCurrentRank());
		assertFalse(Ranking.isLastRank(context, r));
		r = ranking(25000);
		assertEquals(10, r.getCurrentRank());
		assertEquals("Grand Master", r.getCurrentRankName());
		assertTrue(Ranking.isLastRank(context, r));
		// At the last rank the bar shows 100%, and the next-rank points stay at the last
		// threshold, 25000.
		assertEquals(100, r.getPercentageToNextRank());
		assertEquals(25000, r.getPointsOfNextRank());
		// freed memory summed below zero keeps the first rank
		r = new Ranking(context, stats(0, -500 * MB, 0, 0, 0));
		assertEquals(1, r.getCurrentRank());
		assertEquals(0, r.getPercentageToNextRank());

		// levels: scheduler 8/56/240 h, junk and apps 100/1000/10000, automatic 1/30/365
		assertEquals(0, Ranking.getAchievementLevel(3, 99));
		// Thresholds are inclusive and the level stops at 3 above the top threshold: 99 gives 0,
		// 100 gives 1, and a million gives 3.
		assertEquals(1, Ranking.getAchievementLevel(3, 100));
		assertEquals(3, Ranking.getAchievementLevel(3, 1000000));
		assertEquals(1, Ranking.getAchievementLevel(1, 8 * Ranking.HOUR_MS));
		assertEquals(0, Ranking.getAchievementLevel(4, 0));
		// in RankingView's order: scheduler, junk, apps, automatic
		assertEquals("A0123", Ranking.getExactAchievementsFromStats(stats(1000, 0, 100, 365, 0)));

		// the bar shows the check on the top level only
		AchievementBar bar = new AchievementBar(context);
		ImageView ivCheck = new ImageView(context);
		bar.setAchievementType(4);
		// 364 is one short of gold, so the check stays hidden until 365.
		bar.setPoints(364, ivCheck, new TextView(context));
		assertEquals(View.GONE, ivCheck.getVisibility());
		bar.setPoints(365, ivCheck, new TextView(context));
		assertEquals(View.VISIBLE, ivCheck.getVisibility());
	}

	@Test
	public void cleanUpThatLiftsALevelSetsAchievementOnce() {
		Statistics stats = new Statistics(context);
		stats.setClosedAppsEver(99);
		// A save with true also records the time of the action. At 99 apps no level is reached
		// yet, so no achievement is stored.
		stats.saveStatistics(true);
		assertEquals(0, new Statistics(context).getAchievements());
		assertTrue(new Statistics(context).getLastActionTime() > 0);

		stats = new Statistics(context);
		stats.setClosedAppsEver(stats.getClosedAppsEver() + 1);
		stats.saveStatistics(true);
		// Going from 99 to 100 apps lifts the apps achievement, type 3, to its first level, so 3
		// is stored as the new achievement.
		assertEquals(3, new Statistics(context).getAchievements());

		// the main screen clears it when it tells about it; the same level is not told again
		stats = new Statistics(context);
		stats.setAchievements(0);
		stats.saveStatistics(false);
		stats = new Statistics(context);
		stats.setClosedAppsEver(150);
		// 150 apps is still the first level, so after the reset no new achievement is stored.
		stats.saveStatistics(true);
		assertEquals(0, new Statistics(context).getAchievements());
	}
}
