/*
 * Draws the share picture on a grid of units, each a twentieth of the width, so the layout scales
 * with the size: 20 units wide and 12 high, since height is 3/5 of width. Rank data comes from a
 * new Ranking built from stats on each draw, and achievement levels from
 * Ranking.getExactAchievementsFromStats. getShareAchievementBitmap renders the same drawing off
 * screen, so the view need not be attached to a window.
 */
package com.elnevex.droid.optimizer.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.main.resultinfo.ResultInfoContainer;
import com.elnevex.droid.optimizer.ranking.Ranking;
import com.elnevex.droid.optimizer.settings.Statistics;

/**
 * The picture that is shared: a heading, the rank image, rank name and points, and the four
 * achievements with their medals. rankEvent 5 is bragging, 6 sharing, 1 to 4 a new achievement of
 * that type, anything else a new rank.
 */
public class ShareRankAchievementView extends View {

	/**
	 * ICONS and ICONS_DONE are indexed by achievement type minus 1 and must keep the same order.
	 */
	private static final int[] ICONS = { R.drawable.ic_achievement_goodnight, R.drawable.ic_achievements_junk,
			R.drawable.ic_achievement_apps, R.drawable.ic_achievement_clean };
	private static final int[] ICONS_DONE = { R.drawable.ic_achievement_goodnight_done,
			R.drawable.ic_achievements_junk_done, R.drawable.ic_achievement_apps_done,
			R.drawable.ic_achievement_clean_done };
	/**
	 * Indexed by level minus 1: level 1 bronze, 2 silver, 3 gold.
	 */
	private static final int[] MEDALS = { R.drawable.ic_achievement_bronze, R.drawable.ic_achievement_silver,
			R.drawable.ic_achievement_gold };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int width;
	private final int height;
	private final int rankEvent;
	private final Statistics stats;

	/**
	 * The picture is width wide (at most dialogWidth, once the dialog has one) and 3/5 of that high;
	 * height and resInfCon (no caller passes one) are not used.
	 */
	public ShareRankAchievementView(Context context, int width, int height, int rankEvent, Statistics stats,
			float dialogWidth, ResultInfoContainer resInfCon) {
		super(context);
		// Example: width 1000 with a dialog 800 wide gives 800 by 480; a dialogWidth of 0 keeps
		// 1000 by 600.
		this.width = dialogWidth > 0 && dialogWidth < width ? (int) dialogWidth : width;
		this.height = this.width * 3 / 5;
		this.rankEvent = rankEvent;
		this.stats = stats;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is fixed and ignores the parent's constraints, so a smaller parent clips it.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Context context = getContext();
		Ranking ranking = new Ranking(context, stats);
		// At 800 pixels wide, one unit is 40 pixels.
		float unit = width / 20f;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		// The canvas outside the rounded corners is left untouched, so it stays transparent in the
		// bitmap.
		canvas.drawRoundRect(new RectF(0, 0, width, height), unit / 2, unit / 2, paint);

		String heading;
		if (rankEvent == 5 || rankEvent == 6) {
			heading = context.getString(R.string.app_name);
		} else if (rankEvent >= 1 && rankEvent <= 4) {
			heading = context.getString(R.string.new_achievement);
		} else {
			heading = context.getString(R.string.ranking_new_rank);
		}
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(unit * 1.2f);
		paint.setFakeBoldText(true);
		canvas.drawText(heading, unit, unit * 2, paint);

		// rank image, name and points
		Drawable drRank = ranking.getDrRankImage();
		// The rank image fills a 5-unit square from (1, 3) to (6, 8); the text to its right starts
		// at 7 units.
		drRank.setBounds((int) unit, (int) (unit * 3), (int) (unit * 6), (int) (unit * 8));
		drRank.draw(canvas);
		paint.setColor(Color.BLACK);
		paint.setTextSize(unit);
		canvas.drawText(context.getString(R.string.rank) + " " + ranking.getCurrentRank() + ": "
				+ ranking.getCurrentRankName(), unit * 7, unit * 5, paint);
		paint.setFakeBoldText(false);
		paint.setTextSize(unit * 0.8f);
		canvas.drawText(context.getString(R.string.ranking_points) + ": " + ranking.getPoints(), unit * 7,
				unit * 6.5f, paint);

		// the achievements, each with its medal; a new one is ringed
		String levels = Ranking.getExactAchievementsFromStats(stats);
		for (int type = 1; type <= 4; type++) {
			// Character 0 of the string is not read here; characters 1 to 4 are digits giving each
			// type's level, where 0 means not reached yet.
			int level = levels.charAt(type) - '0';
			// Icons start 4.75 units apart, at 1, 5.75, 10.5 and 15.25 units; the last medal ends
			// at 18.75, inside the 20-unit width.
			int left = (int) (unit * (1 + (type - 1) * 4.75f));
			int top = (int) (unit * 8.5f);
			Drawable drIcon = context.getResources().getDrawable(level > 0 ? ICONS_DONE[type - 1] : ICONS[type - 1]);
			drIcon.setBounds(left, top, left + (int) (unit * 2.5f), top + (int) (unit * 2.5f));
			drIcon.draw(canvas);
			if (level > 0) {
				// The 1.5-unit medal overlaps the icon's lower right corner.
				Drawable drMedal = context.getResources().getDrawable(MEDALS[level - 1]);
				drMedal.setBounds(left + (int) (unit * 2), top + (int) (unit * 1.5f), left + (int) (unit * 3.5f),
						top + (int) (unit * 3));
				drMedal.draw(canvas);
			}
			// Only rankEvent 1 to 4 can equal a type, so the ring appears only for a new
			// achievement.
			if (type == rankEvent) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(unit / 5);
				paint.setColor(0xffffc800);
				// The circle is centred on the 2.5-unit icon with radius 1.9, just past the icon's
				// corners, which lie about 1.77 units from its centre.
				canvas.drawCircle(left + unit * 1.25f, top + unit * 1.25f, unit * 1.9f, paint);
				paint.setStyle(Paint.Style.FILL);
			}
		}
	}

	/** The picture as a Bitmap, drawn the same way as on screen. */
	public Bitmap getShareAchievementBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// draw runs onDraw and the rest of View's drawing; width and height come from the fields,
		// so no layout pass is needed first.
		draw(new Canvas(bitmap));
		return bitmap;
	}
}
