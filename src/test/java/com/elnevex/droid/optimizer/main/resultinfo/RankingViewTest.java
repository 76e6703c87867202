/*
 * Tests the rank result panel and the rank share dialog on a bare Activity holding the result_rank
 * layout. showRank saves statistics that reach rank 7 with one bronze, one silver and one gold
 * achievement, then hands them to RankingView.setUpResultRankView. The tests check the texts,
 * medals and checks it fills in, the simple-ranks switch and its stored preference, and the share
 * dialog's PNG share and last-rank extras. Several assertions read the drawable resource id an
 * ImageView was built from, not its pixels.
 */
package com.elnevex.droid.optimizer.main.resultinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.dialog.DialogShareRankAchievement;
import com.elnevex.droid.optimizer.ranking.Ranking;
import com.elnevex.droid.optimizer.settings.Statistics;
import com.elnevex.droid.optimizer.utils.SharedPrefsUtils;
import com.elnevex.droid.optimizer.views.ShareRankAchievementView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RankingViewTest {

	private Activity activity;
	private View root;
	private LinearLayout liLaResultRank;

	@Before
	public void setUp() {
		// A plain Activity is enough here, because the panel is inflated and filled by hand rather
		// than through MainActivity.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		root = LayoutInflater.from(activity).inflate(R.layout.result_rank, null);
		activity.setContentView(root);
		// liLaResultRank is the container that setUpResultRankView fills. The views looked up
		// later through root live in the same inflated tree.
		liLaResultRank = (LinearLayout) root.findViewById(R.id.liLaResultRank);
	}

	/** 150 apps (bronze), 1000 MB junk (silver), 365 automatic clean-ups (gold): 3900 points, rank 7. */
	private Ranking showRank() {
		Statistics stats = new Statistics(activity);
		stats.setClosedAppsEver(150);
		stats.setDeletedFilesMB(1000);
		stats.addAutoCleanUpTimes(365);
		// The statistics are saved before the Ranking is built, so views that reload Statistics
		// from storage see the same values.
		stats.saveStatistics(false);
		Ranking ranking = new Ranking(activity, stats);
		RankingView.setUpResultRankView(activity, liLaResultRank, ranking, 0, false);
		return ranking;
	}

	private String text(int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the ImageView's current drawable was created from, so each medal and
	 * icon can be checked against an R.drawable constant.
	 */
	private int resIdOf(int imageViewId) {
		return shadowOf(((ImageView) root.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsRankEarlierRanksAchievementsAndStats() {
		showRank();
		// Lets half a second of main-looper work run, so the achievement bars receive their points
		// and set their checks before the assertions.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

		assertEquals(activity.getString(R.string.rank) + " 7: Optimizer", text(R.id.tvResultRank));
		// One picture per rank from 1 to the current rank 7.
		assertEquals(7, ((ViewGroup) root.findViewById(R.id.flRankingPics)).getChildCount());
		// No scheduler hours were saved, so the scheduler achievement shows its "not yet" title
		// and its medal stays hidden.
		assertEquals(activity.getString(R.string.achiev_used_scheduler_not_yet), text(R.id.tvAchievTitle1));
		assertEquals(View.GONE, root.findViewById(R.id.ivAchievGoodNightMedal).getVisibility());
		assertEquals(activity.getString(R.string.achiev_junk_deleted), text(R.id.tvAchievTitle2));
		// 1000 MB of junk reaches the second of the 100/1000/10000 levels, which is silver. The
		// 150 apps only reach the first level, bronze.
		assertEquals(R.drawable.ic_achievement_silver, resIdOf(R.id.ivAchievJunkMedal));
		assertEquals(R.drawable.ic_achievement_apps_done, resIdOf(R.id.ivAchievKiller));
		assertEquals(R.drawable.ic_achievement_bronze, resIdOf(R.id.ivAchievKillerMedal));
		assertEquals(R.drawable.ic_achievement_gold, resIdOf(R.id.ivAchievAutoMedal));
		assertEquals(": 150", text(R.id.tvAchievement3Current));
		assertEquals(": 365", text(R.id.tvAchievement4Current));
		// only the gold achievement gets its check once the bars have their points
		assertEquals(View.VISIBLE, root.findViewById(R.id.ivCheck4).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.ivCheck3).getVisibility());
	}

	@Test
	public void simpleRanksBoxSwitchesAndIsRemembered() {
		showRank();
		CheckBox cb = (CheckBox) root.findViewById(R.id.cbUseSimpleRanks);

		// Checking the box switches right away to the plain "Rank 7" title and the generic chart
		// icon, hides the rank pictures, and saves the choice as a preference.
		cb.setChecked(true);
		assertEquals(activity.getString(R.string.rank) + " 7", text(R.id.tvTitle));
		assertEquals(R.drawable.chart_bar, resIdOf(R.id.ivTitleAchievement));
		assertEquals(View.GONE, root.findViewById(R.id.flRankingPics).getVisibility());
		assertTrue(SharedPrefsUtils.getIsSimpleRanks(activity));

		cb.setChecked(false);
		// Unchecking the box restores the named title, the rank_7 image and the picture row.
		assertEquals(activity.getString(R.string.rank) + " 7: Optimizer", text(R.id.tvTitle));
		assertEquals(R.drawable.rank_7, resIdOf(R.id.ivTitleAchievement));
		assertEquals(View.VISIBLE, root.findViewById(R.id.flRankingPics).getVisibility());
	}

	/**
	 * Runs pending main-looper work so the dialog's show() completes, then gives it window focus
	 * by hand. The share dialog's content is checked only after this focus gain.
	 */
	private DialogShareRankAchievement openedDialog() {
		ShadowLooper.idleMainLooper();
		DialogShareRankAchievement dialog = (DialogShareRankAchievement) ShadowDialog.getLatestDialog();
		dialog.onWindowFocusChanged(true);
		return dialog;
	}

	@Test
	public void shareRankOpensDialogAndSharesPng() {
		showRank();
		root.findViewById(R.id.btnShareRank).performClick();
		DialogShareRankAchievement dialog = openedDialog();

		assertEquals(activity.getString(R.string.brag_about_it),
				((TextView) dialog.findViewById(R.id.tvTitleView)).getText().toString());
		assertTrue(((ViewGroup) dialog.findViewById(R.id.liLaSharePicAndTv)).getChildAt(0)
				instanceof ShareRankAchievementView);
		int pictures = ((ViewGroup) dialog.findViewById(R.id.liLaSharePicAndTv)).getChildCount();
		// Losing and regaining focus must not add the pictures a second time, so the child count
		// has to stay the same.
		dialog.onWindowFocusChanged(false);
		dialog.onWindowFocusChanged(true);
		assertEquals(pictures, ((ViewGroup) dialog.findViewById(R.id.liLaSharePicAndTv)).getChildCount());

		dialog.findViewById(R.id.btnShare).performClick();
		// Sharing starts a chooser that wraps the actual send intent, which is read from
		// EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", share.getType());
		File png = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The stream Uri's path points to a non-empty .png file written before sharing, and the
		// dialog is dismissed afterwards.
		assertTrue(png.getName().endsWith(".png") && png.length() > 0);
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void lastRankAddsItsTextAndImage() {
		Statistics stats = new Statistics(activity);
		// 25000 bonus points are exactly the points of the last rank, as RankingRulesTest shows.
		stats.addBonusPoints(25000);
		Ranking ranking = new Ranking(activity, stats);
		new DialogShareRankAchievement(activity, stats, 0, null).show();
		DialogShareRankAchievement dialog = openedDialog();
		ViewGroup reLaSuper = (ViewGroup) dialog.findViewById(R.id.reLaSuper);
		int views = reLaSuper.getChildCount();

		// For the last rank this adds one view to reLaSuper, appends the last-rank text as the
		// final child of liLaSharePicAndTv, and retitles the dialog to congratulations.
		dialog.checkForLastRankAction(activity, ranking);

		assertEquals(views + 1, reLaSuper.getChildCount());
		ViewGroup liLaSharePicAndTv = (ViewGroup) dialog.findViewById(R.id.liLaSharePicAndTv);
		TextView tvLastRank = (TextView) liLaSharePicAndTv.getChildAt(liLaSharePicAndTv.getChildCount() - 1);
		assertEquals(activity.getString(R.string.last_rank_achieved), tvLastRank.getText().toString());
		assertEquals(activity.getString(R.string.congratulations),
				((TextView) dialog.findViewById(R.id.tvTitleView)).getText().toString());
	}
}
