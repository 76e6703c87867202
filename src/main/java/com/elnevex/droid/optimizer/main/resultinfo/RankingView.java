/*
 * Fills a result screen's ranking panel with the rank title and icon, four achievement bars with
 * medals and counts, a row of earlier rank icons, and buttons for rating, sharing and the brag
 * action. setUpResultRankView is the entry point: it stores the panel and context in static
 * fields, loads the simple-ranks preference, runs the setup helpers in a fixed order, and ends
 * with applySimpleRanks, which may overwrite the title and icons it just set. All state is static,
 * so each call replaces what an earlier call stored. applySimpleRanks does nothing until a panel
 * has been stored, and the simple-ranks checkbox listener re-runs it whenever the choice changes.
 */
package com.elnevex.droid.optimizer.main.resultinfo;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.dialog.DialogShareRankAchievement;
import com.elnevex.droid.optimizer.ranking.AchievementBar;
import com.elnevex.droid.optimizer.ranking.Ranking;
import com.elnevex.droid.optimizer.settings.Statistics;
import com.elnevex.droid.optimizer.utils.GeneralUtils;
import com.elnevex.droid.optimizer.utils.SharedPrefsUtils;
import com.elnevex.droid.optimizer.utils.ViewUtils;
import com.elnevex.droid.optimizer.views.FlowLayout;

public class RankingView {

    private static final String TAG = "PO (RV)";

    /**
     * Panel from the most recent setUpResultRankView call; applySimpleRanks reads it and its
     * parent, and returns without doing anything while it is still null.
     */
    private static LinearLayout staticliLaResult;
    /**
     * Context from the most recent setUpResultRankView call; the rate button's click handler and
     * applySimpleRanks read it when they run, not when they are wired.
     */
    private static Context staticContext;
    private static ImageButton upClickListeners;
    /**
     * Cached simple-ranks preference, loaded in setUpIsSimpleRanks and overwritten by the checkbox
     * listener; being static, it is shared by every panel set up in the process.
     */
    private static boolean isSimpleRanks = false;

    /**
     * Every helper looks views up by id inside liLaResult, so the panel must contain all of them
     * or the casts and calls fail. newAchievement 0 means no new achievement, and 1 to 4 choose
     * which achievement icon is animated. showRating only decides whether the rate button gets a
     * listener.
     */
    public static void setUpResultRankView(Context context, LinearLayout liLaResult, Ranking ranking,
                                           long newAchievement, boolean showRating) {
        // Must be stored before applySimpleRanks runs at the end of this method; otherwise that
        // call would see null and skip all of its work.
        staticliLaResult = liLaResult;

        TextView tvResultRank = (TextView) liLaResult.findViewById(R.id.tvResultRank);
        ImageView ivResultRank = (ImageView) liLaResult.findViewById(R.id.ivResultRank);

        TextView btnBrag = (TextView) liLaResult.findViewById(R.id.btnBrag);

        LinearLayout liLaAchievements = (LinearLayout) liLaResult.findViewById(R.id.liLaAchievements);
        LinearLayout btnShareRank = (LinearLayout) liLaResult.findViewById(R.id.btnShareRank);
        CheckBox cbUseSimpleRanks = (CheckBox) liLaResult.findViewById(R.id.cbUseSimpleRanks);

        // A single Statistics instance is shared by the helpers and captured by the rate and share
        // listeners, which read it only when tapped.
        Statistics stats = new Statistics(context);
        staticContext = context;
        // Has to run before the final applySimpleRanks call so that isSimpleRanks holds the saved
        // preference and not a value from an earlier panel.
        setUpIsSimpleRanks(staticContext, cbUseSimpleRanks);

        // Produces the rank string, a space, the rank number, a colon and the rank name; for rank
        // 3 the text is that string followed by " 3: " and the name.
        tvResultRank.setText(context.getString(R.string.rank) + " " + ranking.getCurrentRank() + ": "
                + ranking.getCurrentRankName());
        ivResultRank.setImageDrawable(ranking.getDrRankImage());

        // These views are forced visible here, and the final applySimpleRanks hides flRankingPics
        // and tvResultRank2 again when simple ranks are on.
        liLaAchievements.setVisibility(View.VISIBLE);
        liLaResult.findViewById(R.id.tvResultRank2).setVisibility(View.VISIBLE);
        liLaResult.findViewById(R.id.flRankingPics).setVisibility(View.VISIBLE);

        // Achievements run first because they post the delayed bar update; the later helpers only
        // set text, icons and listeners.
        setUpAchievements(context, liLaResult, stats, newAchievement);
        setUpCurrentStats(context, liLaResult, stats);
        setUpBragButton(context, btnBrag);
        setUpLastRanks(context, liLaResult, ranking);
        setUpClickListeners(context, btnShareRank, stats);
        // When showRating is false, btnRateNow is left with whatever listener it already had.
        if (showRating) {
            setUpRatingViews(liLaResult, stats);
        }

        // Runs last so that, in simple mode, it replaces the full title and rank image set above
        // with the plain title and chart icon.
        applySimpleRanks(isSimpleRanks);
    }

    /**
     * A tap opens the store through GeneralUtils.linkToPlayStore with 0, records the rate-us flag
     * as 1 and saves the statistics with false. It reads staticContext at click time, so it uses
     * the context stored by the latest setup call.
     */
    private static void setUpRatingViews(final LinearLayout liLaResult, final Statistics stats) {
        Button btnRateNow = (Button) liLaResult.findViewById(R.id.btnRateNow);

        btnRateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralUtils.linkToPlayStore(staticContext, 0);
                stats.setRateUs(1L);
                stats.saveStatistics(false);
            }
        });
    }

    /**
     * Links bars 1 to 4 to their statistics, fills them after a delay, then reads one level per
     * achievement and sets that achievement's title, done icon, description and medal. Finally it
     * animates the icon of a newly earned achievement.
     */
    private static void setUpAchievements(final Context context, final LinearLayout liLaResult,
                                          final Statistics stats, final long newAchievement) {

        final AchievementBar achievementRange1 = (AchievementBar) liLaResult.findViewById(R.id.achievementRange1);
        final AchievementBar achievementRange2 = (AchievementBar) liLaResult.findViewById(R.id.achievementRange2);
        final AchievementBar achievementRange3 = (AchievementBar) liLaResult.findViewById(R.id.achievementRange3);
        final AchievementBar achievementRange4 = (AchievementBar) liLaResult.findViewById(R.id.achievementRange4);

        // The type numbers follow the same order as the stats read in the runnable below and as
        // the four level characters: scheduler, junk files, closed apps, automatic cleanup.
        achievementRange1.setAchievementType(1);
        achievementRange2.setAchievementType(2);
        achievementRange3.setAchievementType(3);
        achievementRange4.setAchievementType(4);

        // The no-argument Handler binds to the calling thread's Looper and throws if there is
        // none, so this method must be called on a thread with a Looper, such as the UI thread.
        Handler han = new Handler();

        // Each bar gets its raw statistic together with its check icon and title view, looked up
        // inside the panel when the runnable runs.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                achievementRange1.setPoints(stats.getGoodNightSchedulerMilliSec(),
                        liLaResult.findViewById(R.id.ivCheck1), liLaResult.findViewById(R.id.tvAchievTitle1));
                achievementRange2.setPoints(stats.getDeletedFilesMB(), liLaResult.findViewById(R.id.ivCheck2),
                        liLaResult.findViewById(R.id.tvAchievTitle2));
                achievementRange3.setPoints(stats.getClosedAppsEver(), liLaResult.findViewById(R.id.ivCheck3),
                        liLaResult.findViewById(R.id.tvAchievTitle3));
                achievementRange4.setPoints(stats.getAutoCleanUpTimes(), liLaResult.findViewById(R.id.ivCheck4),
                        liLaResult.findViewById(R.id.tvAchievTitle4));
            }
        };
        // The bars receive their values half a second after this call returns; everything below
        // runs at once, before the bars are filled.
        han.postDelayed(run, 500);

        // Characters 1 to 4 are read without a length check, so a string shorter than five
        // characters throws StringIndexOutOfBoundsException; character 0 is not used here.
        String achievements = Ranking.getExactAchievementsFromStats(stats);

        // one level character per achievement type, at index 1..4
        char achievementsScheduler = achievements.charAt(1);
        char achievementsJunkFiles = achievements.charAt(2);
        char achievementsClosedApp = achievements.charAt(3);
        char achievementsAutomatic = achievements.charAt(4);

        ImageView ivAchievGoodNightMedal = (ImageView) liLaResult.findViewById(R.id.ivAchievGoodNightMedal);
        ImageView ivAchievAutomatictMedal = (ImageView) liLaResult.findViewById(R.id.ivAchievAutoMedal);
        ImageView ivAchievKillerMedal = (ImageView) liLaResult.findViewById(R.id.ivAchievKillerMedal);
        ImageView ivAchievJunkMedal = (ImageView) liLaResult.findViewById(R.id.ivAchievJunkMedal);

        // Levels '1', '2' and '3' show the bronze, silver and gold medal. Level 1 uses the _silver
        // description and levels 2 and 3 the _gold one. Any other character, such as '0', matches
        // no case and leaves the title, icon, description and hidden medal as the layout set them.
        switch (achievementsScheduler) {
            case '1':
                ((TextView) liLaResult.findViewById(R.id.tvAchievTitle1)).setText(context
                        .getString(R.string.achiev_used_scheduler));
                ((ImageView) liLaResult.findViewById(R.id.ivAchievGoodNight))
                        .setImageResource(R.drawable.ic_achievement_goodnight_done);
                ((TextView) liLaResult.findViewById(R.id.tvAchievementSchedulerDescription)).setText(context
                        .getString(R.string.achiev_used_scheduler_description_silver));

                ivAchievGoodNightMedal.setVisibility(View.VISIBLE);
                ivAchievGoodNightMedal.setImageResource(R.drawable.ic_achievement_bronze);
                break;
            case '2':
                ((TextView) liLaResult.findViewById(R.id.tvAchievTitle1)).setText(context
                        .getString(R.string.achiev_used_scheduler));
                ((ImageView) liLaResult.findViewById(R.id.ivAchievGoodNight))
                        .setImageResource(R.drawable.ic_achievement_goodnight_done);
                ((TextView) liLaResult.findViewById(R.id.tvAchievementSchedulerDescription)).setText(context
                        .getString(R.string.achiev_used_scheduler_description_gold));

                ivAchievGoodNightMedal.setVisibility(View.VISIBLE);
                ivAchievGoodNightMedal.setImageResource(R.drawable.ic_achievement_silver);
                break;
            case '3':
                ((TextView) liLaResult.findViewById(R.id.tvAchievTitle1)).setText(context
                        .getString(R.string.achiev_used_scheduler));
                ((ImageView) liLaResult.findViewById(R.id.ivAchievGoodNight))
                        .setImageResource(R.drawable.ic_achievement_goodnight_done);
                ((TextView) liLaResult.findViewById(R.id.tvAchievementSchedulerDescription)).setText(context
                        .getString(R.string.achiev_used_scheduler_description_gold));

                ivAchievGoodNightMedal.setVisibility(View.VISIBLE);
                ivAchievGoodNightMedal.setImageResource(R.drawable.ic_achievement_gold);
                break;
        }

        // Same level mapping for the junk-files achievement, which uses title 2, the junk icon,
        // the junk finder description and the junk medal.
        switch (achievementsJunkFiles) {
            case '1':
                ((TextView) liLaResult.findViewById(R.id.tvAchievTitle2)).setText(context
                        .getString(R.string.achiev_junk_deleted));
                ((ImageView) liLaResult.findViewById(R.id.ivAchievJunk))
                        .setImageResource(R.drawable.ic_achievements_junk_done);
                ((TextView) liLaResult.findViewById(R.id.tvAchievementJunkFinderDescription)).setText(context
                        .getString(R.string.achiev_junk_deleted_description_silver));

                ivAchievJunkMedal.setVisibility(View.VISIBLE);
                ivAchievJunkMedal.setImageResource(R.drawable.ic_achievement_bronze);
                break;
            case '2':
                ((TextView) liLaResult.findViewById(R.id.tvAchievTitle2)).setText(context
                        .getString(R.string.achiev_junk_deleted));
                ((ImageView) liLaResult.findViewById(R.id.ivAchievJunk))
                        .setImageResource(R.drawable.ic_achievements_junk_done);
                ((TextView) liLaResult.findViewById(R.id.tvAchievementJunkFinderDescription)).setText(context
                        .getString(R.string.achiev_junk_deleted_description_gold));

                ivAchievJunkMedal.setVisibility(View.VISIBLE);
                ivAchievJunkMedal.setImageResource(R.drawable.ic_achievement_silver);
                break;
            case '3':
                ((TextView) liLaResult.findViewById(R.id.tvAchievTitle2)).setText(context
                        .getString(R.string.achiev_junk_deleted));
                ((ImageView) liLaResult.findViewById(R.id.ivAchievJunk))
                        .setImageResource(R.drawable.ic_achievements_junk_done);
                ((TextView) liLaResult.findViewById(R.id.tvAchievementJunkFinderDescription)).setText(context
                        .getString(R.string.achiev_junk_deleted_description_gold));

                ivAchievJunkMedal.setVisibility(View.VISIBLE);
                ivAchievJunkMedal.setImageResource(R.drawable.ic_achievement_gold);
                break;
        }

        // Same level mapping for the closed-apps achievement, which uses title 3, the killer icon,
        // the close-apps description and the killer medal.
        switch (achievementsClosedApp) {
            case '1':
                ((TextView) liLaResult.findViewById(R.id.tvAchievTitle3)).setText(context
                        .getString(R.string.achiev_stopped_apps));
                ((ImageView) liLaResult.findViewById(R.id.ivAchievKiller))
                        .setImageResource(R.drawable.ic_achievement_apps_done);
                ((TextView) liLaResult.findViewById(R.id.tvAchievementCloseAppsDescription)).setText(context
                        .getString(R.string.achiev_stopped_apps_description_silver));

                ivAchievKillerMedal.setVisibility(View.VISIBLE);
                ivAchievKillerMedal.setImageResource(R.drawable.ic_achievement_bronze);
                break;
            case '2':
                ((TextView) liLaResult.findViewById(R.id.tvAchievTitle3)).setText(context
                        .getString(R.string.achiev_stopped_apps));
                ((ImageView) liLaResult.findViewById(R.id.ivAchievKiller))
                        .setImageResource(R.drawable.ic_achievement_apps_done);
                ((TextView) liLaResult.findViewById(R.id.tvAchievementCloseAppsDescription)).setText(context
                        .getString(R.string.achiev_stopped_apps_description_gold));

                ivAchievKillerMedal.setVisibility(View.VISIBLE);
                ivAchievKillerMedal.setImageResource(R.drawable.ic_achievement_silver);
                break;
            case '3':
                ((TextView) liLaResult.findViewById(R.id.tvAchievTitle3)).setText(context
                        .getString(R.string.achiev_stopped_apps));
                ((ImageView) liLaResult.findViewById(R.id.ivAchievKiller))
                        .setImageResource(R.drawable.ic_achievement_apps_done);
                ((TextView) liLaResult.findViewById(R.id.tvAchievementCloseAppsDescription)).setText(context
                        .getString(R.string.achiev_stopped_apps_description_gold));

                ivAchievKillerMedal.setVisibility(View.VISIBLE);
                ivAchievKillerMedal.setImageResource(R.drawable.ic_achievement_gold);
                break;
        }

        // Same level mapping for the automatic-cleanup achievement, which uses title 4, the
        // automatic icon, its description and the automatic medal.
        switch (achievementsAutomatic) {
            case '1':
                ((TextView) liLaResult.findViewById(R.id.tvAchievTitle4)).setText(context
                        .getString(R.string.achiev_auto_clean));
                ((ImageView) liLaResult.findViewById(R.id.ivAchievAutomatic))
                        .setImageResource(R.drawable.ic_achievement_clean_done);
                ((TextView) liLaResult.findViewById(R.id.tvAchievementAutomaticDescription)).setText(context
                        .getString(R.string.achiev_auto_clean_description_silver));

                ivAchievAutomatictMedal.setVisibility(View.VISIBLE);
                ivAchievAutomatictMedal.setImageResource(R.drawable.ic_achievement_bronze);
                break;
            case '2':
                ((TextView) liLaResult.findViewById(R.id.tvAchievTitle4)).setText(context
                        .getString(R.string.achiev_auto_clean));
                ((ImageView) liLaResult.findViewById(R.id.ivAchievAutomatic))
                        .setImageResource(R.drawable.ic_achievement_clean_done);
                ((TextView) liLaResult.findViewById(R.id.tvAchievementAutomaticDescription)).setText(context
                        .getString(R.string.achiev_auto_clean_description_gold));

                ivAchievAutomatictMedal.setVisibility(View.VISIBLE);
                ivAchievAutomatictMedal.setImageResource(R.drawable.ic_achievement_silver);
                break;
            case '3':
                ((TextView) liLaResult.findViewById(R.id.tvAchievTitle4)).setText(context
                        .getString(R.string.achiev_auto_clean));
                ((ImageView) liLaResult.findViewById(R.id.ivAchievAutomatic))
                        .setImageResource(R.drawable.ic_achievement_clean_done);
                ((TextView) liLaResult.findViewById(R.id.tvAchievementAutomaticDescription)).setText(context
                        .getString(R.string.achiev_auto_clean_description_gold));

                ivAchievAutomatictMedal.setVisibility(View.VISIBLE);
                ivAchievAutomatictMedal.setImageResource(R.drawable.ic_achievement_gold);
                break;
        }

        // make fade in
        if (newAchievement != 0L) {
            // The long is converted to an int before the switch. For example, newAchievement 3
            // animates ivAchievKiller, while a nonzero value outside 1 to 4 animates nothing but
            // still changes the heading below.
            switch (GeneralUtils.safeLongToInt(newAchievement)) {
                case 1:
                    ViewUtils.changeViewAppearance(context, liLaResult.findViewById(R.id.ivAchievGoodNight), true, View.GONE);
                    break;
                case 2:
                    ViewUtils.changeViewAppearance(context, liLaResult.findViewById(R.id.ivAchievJunk), true, View.GONE);
                    break;
                case 3:
                    ViewUtils.changeViewAppearance(context, liLaResult.findViewById(R.id.ivAchievKiller), true, View.GONE);
                    break;
                case 4:
                    ViewUtils.changeViewAppearance(context, liLaResult.findViewById(R.id.ivAchievAutomatic), true, View.GONE);
                    break;
            }

            ((TextView) liLaResult.findViewById(R.id.tvAchievements)).setText(context.getString(R.string
                    .new_achievement));
        }
    }

    /**
     * On API 14 (Ice Cream Sandwich) and above the button is shown, labelled by whether the snap
     * app is installed; on older versions it is hidden. The listener is attached in both cases.
     */
    private static void setUpBragButton(final Context context, TextView btnBrag) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Checked once at setup; the click handler uses this captured value, so installing or
        // removing the app later does not change what a tap does until setup runs again.
        final boolean isSnapInstalled = GeneralUtils.isSnapInstalled(context);

        if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            btnBrag.setVisibility(View.VISIBLE);

            if (isSnapInstalled) {
                btnBrag.setText(context.getString(R.string.use_snap));
            } else {
                btnBrag.setText(context.getString(R.string.get_snap));
            }
        } else {
            btnBrag.setVisibility(View.GONE);
        }

        btnBrag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSnapInstalled) {
                    Toast.makeText(context, context.getString(R.string.press_and_hold_the_combination),
                            Toast.LENGTH_LONG).show();
                } else {
                    GeneralUtils.linkToPlayStoreSnap(context);
                }
            }
        });
    }

    /**
     * Each of the four labels gets ": " followed by its statistic; for example, a stat of 12 shows
     * as ": 12". The context parameter is not read.
     */
    private static void setUpCurrentStats(Context context, LinearLayout liLaResult, Statistics stats) {
        ((TextView) liLaResult.findViewById(R.id.tvAchievement1Current)).setText(": " + stats
                .getAchievementStat(1));
        ((TextView) liLaResult.findViewById(R.id.tvAchievement2Current)).setText(": " + stats
                .getAchievementStat(2));
        ((TextView) liLaResult.findViewById(R.id.tvAchievement3Current)).setText(": " + stats
                .getAchievementStat(3));
        ((TextView) liLaResult.findViewById(R.id.tvAchievement4Current)).setText(": " + stats
                .getAchievementStat(4));
    }

    /**
     * Rebuilds the row with one icon for each rank below the current one, taken from rank_icons by
     * index. For example, rank 3 adds the icons at indices 0, 1 and 2, and a rank of 0 or less
     * leaves the row empty.
     */
    private static void setUpLastRanks(final Context context, LinearLayout liLaResult, Ranking ranking) {
        // add rank from last rankings
        int rankRightNow = ranking.getCurrentRank();

        FlowLayout flRankingPics = (FlowLayout) liLaResult.findViewById(R.id.flRankingPics);
        Resources res = context.getResources();
        final TypedArray drRankPics = res.obtainTypedArray(R.array.rank_icons);
        // Clearing first keeps repeated setups from appending a second set of icons.
        flRankingPics.removeAllViews();

        for (int i = 0; i < rankRightNow; i++) {
            final ImageView ivNewLastRank = new ImageView(context);

            // The drawable is fetched before the array is recycled after the loop, so the
            // ImageView keeps it after recycle.
            ivNewLastRank.setImageDrawable(drRankPics.getDrawable(i));

            flRankingPics.addView(ivNewLastRank);

            ivNewLastRank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtils.makeRandomAnimation(context, v);
                }
            });
        }
        // A TypedArray must be recycled once it is no longer used and must not be read afterwards;
        // every drawable has already been taken by this point.
        drRankPics.recycle();
    }

    /**
     * Public, so other screens can wire a share button the same way. A tap fades the tapped view
     * through ViewUtils.fadeInView and opens DialogShareRankAchievement with the captured stats, 5
     * and null.
     */
    public static void setUpClickListeners(final Context context, View btnShareRank, final Statistics stats) {
        btnShareRank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ViewUtils.fadeInView(context, v, true);
                DialogShareRankAchievement dialogShareAchievement = new DialogShareRankAchievement(context,
                        stats, 5, null);
                dialogShareAchievement.show();
            }
        });
    }

    /**
     * Always reloads the preference into the static field; a null checkbox is allowed and only
     * skips the UI wiring. A checkbox change stores the new value in the field and in preferences,
     * then re-applies the display.
     */
    public static void setUpIsSimpleRanks(final Context context, CheckBox cbIsSimpleRanks) {
        isSimpleRanks = SharedPrefsUtils.getIsSimpleRanks(context);

        if (cbIsSimpleRanks != null) {
            // Set before the new listener is attached, so this initial state does not trigger the
            // new listener; a listener left from an earlier call would still fire if the value
            // changes.
            cbIsSimpleRanks.setChecked(isSimpleRanks);
            cbIsSimpleRanks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isSimpleR) {
                    isSimpleRanks = isSimpleR;
                    SharedPrefsUtils.saveIsSimpleRanks(context, isSimpleR);
                    applySimpleRanks(isSimpleRanks);
                }
            });
        }
    }

    /**
     * The parameter shadows the static field of the same name. The panel's parent must be a
     * RelativeLayout that holds tvTitle and ivTitleAchievement, or the cast or the later calls
     * fail. It reads fresh Statistics and Ranking objects from staticContext instead of the ones
     * passed to setUpResultRankView.
     */
    private static void applySimpleRanks(boolean isSimpleRanks) {
        if (staticliLaResult != null) {
            TextView tvResultRank = (TextView) ((RelativeLayout) staticliLaResult.getParent())
                    .findViewById(R.id.tvTitle);
            ImageView ivResultRank = (ImageView) ((RelativeLayout) staticliLaResult.getParent())
                    .findViewById(R.id.ivTitleAchievement);
            ImageView ivResultRank2 = (ImageView) staticliLaResult.findViewById(R.id.ivResultRank);

            // Built from the stored context because this method also runs from the checkbox
            // listener, which has no ranking or stats of its own.
            Statistics stats = new Statistics(staticContext);
            Ranking ranking = new Ranking(staticContext, stats);

            // Simple mode shows only the rank number with the chart icon in both image views, and
            // hides the earlier-ranks row and the second rank label. Full mode restores the rank
            // name, the rank image and both views.
            if (isSimpleRanks) {
                // For rank 4 this shows the rank string followed by " 4", without the colon and
                // name used in full mode.
                tvResultRank.setText(staticContext.getString(R.string.rank) + " " + ranking.getCurrentRank());
                ivResultRank.setImageDrawable(staticContext.getResources().getDrawable(R.drawable.chart_bar));
                ivResultRank2.setImageDrawable(staticContext.getResources().getDrawable(R.drawable.chart_bar));

                staticliLaResult.findViewById(R.id.flRankingPics).setVisibility(View.GONE);
                staticliLaResult.findViewById(R.id.tvResultRank2).setVisibility(View.GONE);
            } else {
                tvResultRank.setText(staticContext.getString(R.string.rank) + " " + ranking.getCurrentRank() + ": "
                        + ranking.getCurrentRankName());
                ivResultRank.setImageDrawable(ranking.getDrRankImage());
                ivResultRank2.setImageDrawable(ranking.getDrRankImage());

                staticliLaResult.findViewById(R.id.flRankingPics).setVisibility(View.VISIBLE);
                staticliLaResult.findViewById(R.id.tvResultRank2).setVisibility(View.VISIBLE);
            }
        }
    }

    public static ImageButton getUpClickListeners() {
        return upClickListeners;
    }
}
