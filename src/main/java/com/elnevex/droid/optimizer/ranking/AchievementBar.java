/*
 * Draws a rounded bar for one achievement type. setAchievementType must come first. setPoints then
 * asks Ranking for the level of the stat and works out the fraction between the thresholds of the
 * current and the next level, and onDraw paints a grey track with that fraction drawn over it.
 */
package com.elnevex.droid.optimizer.ranking;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A bar that shows how far one achievement type (1 to 4, see Ranking) has come towards its next
 * level, in the colour of the medal to come.
 */
public class AchievementBar extends View {

	/**
	 * Indexed by the current level, so level 0 draws the first colour, that of the first medal to
	 * come; level 3 is clamped to index 2.
	 */
	private static final int[] LEVEL_COLORS = { 0xffcd7f32, 0xffa8a8a8, 0xffffc800 };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private int achievementType = 1;
	private int level = 0;
	private float progress = 0;

	public AchievementBar(Context context) {
		super(context);
	}

	public AchievementBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAchievementType(int achievementType) {
		this.achievementType = achievementType;
	}

	/**
	 * Sets the stat of this bar's type (the scheduler's in milliseconds). On the top level the bar
	 * is full, the check shows and the title turns bold.
	 */
	public void setPoints(long points, View ivCheck, View tvTitle) {
		// Example, type 3 with 550 closed apps: level 1, from 100, to 1000, progress 450 / 900 =
		// 0.5.
		level = Ranking.getAchievementLevel(achievementType, points);

		// On level 3 tvTitle is cast to TextView, so callers must pass one.
		if (level == 3) {
			progress = 1;
			ivCheck.setVisibility(View.VISIBLE);
			((TextView) tvTitle).setTypeface(Typeface.DEFAULT_BOLD);
		} else {
			long from = level == 0 ? 0 : Ranking.getAchievementLevelValue(achievementType, level);
			long to = Ranking.getAchievementLevelValue(achievementType, level + 1);
			progress = (float) Math.max(0, points - from) / (to - from);
			ivCheck.setVisibility(View.GONE);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = getHeight() / 2f;

		paint.setColor(Color.LTGRAY);
		rect.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(rect, radius, radius, paint);

		paint.setColor(LEVEL_COLORS[Math.min(level, 2)]);
		rect.set(0, 0, getWidth() * progress, getHeight());
		canvas.drawRoundRect(rect, radius, radius, paint);
	}
}
