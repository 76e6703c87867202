/*
 * Draws a partial ring: a faint full-length track, the coloured part for the current percentage on
 * top, and an optional dark tick at the highest percentage. create sets the geometry and must run
 * before anything shows, because onDraw draws nothing while the radius is 0. setPercentage also
 * writes the label and can recolour a ColoredBackgroundView, so one call keeps ring, label and
 * background in step.
 */
package com.elnevex.droid.optimizer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elnevex.droid.optimizer.utils.MemoryUtils;

/**
 * One ring of the main screen: an arc from startAngle over sweepAngle degrees (0 is three o'clock,
 * clockwise), filled to its percentage.
 */
public class RoundInfoView extends View {

	/**
	 * 0: a free-memory ring, white; 1: the rank ring, gold.
	 */
	public int type = 0;

	private static final int COLOR_RANK = 0xFFFFD54F;

	private int startAngle = 0;
	private int sweepAngle = 0;
	private float radius = 0;
	private int percentage = 0;
	private int highestPercentageEver = 0;

	private final Paint paintTrack = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintRing = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintMark = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public RoundInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paintTrack.setStyle(Paint.Style.STROKE);
		// White at about one third opacity, so the track shows faintly behind the filled part.
		paintTrack.setColor(0x55FFFFFF);
		paintRing.setStyle(Paint.Style.STROKE);
		paintRing.setStrokeCap(Paint.Cap.ROUND);
		paintMark.setStyle(Paint.Style.STROKE);
		paintMark.setColor(Color.DKGRAY);
	}

	/**
	 * @param height the view's height; the ring's radius is height / dim
	 * @param startAngle where the arc starts
	 * @param sweepAngle how far the arc runs
	 */
	public void create(int height, int startAngle, int sweepAngle, double dim) {
		this.startAngle = startAngle;
		this.sweepAngle = sweepAngle;
		// Example: height 600 and dim 4 give radius 150 and a stroke width of 25; the stroke is
		// centred on the radius, so it reaches 12.5 pixels beyond it.
		radius = (float) (height / dim);
		float stroke = radius / 6;
		paintTrack.setStrokeWidth(stroke);
		paintRing.setStrokeWidth(stroke);
		paintMark.setStrokeWidth(stroke);
		invalidate();
	}

	/**
	 * Shows the percentage on the ring and in tvPercentage; a given background takes the colour of
	 * the percentage. The ring redraws after delay ms.
	 */
	public void setPercentage(int percentage, TextView tvPercentage,
			ColoredBackgroundView coloredBackground, int delay) {
		// Out-of-range values are clamped, so 120 shows and draws as 100%.
		this.percentage = Math.max(0, Math.min(100, percentage));
		tvPercentage.setText(this.percentage + "%");
		if (coloredBackground != null) {
			coloredBackground.setPercentage(this.percentage);
		}
		// The label and background change at once and only the ring waits; a delay of 0 redraws on
		// the next frame.
		postInvalidateDelayed(delay);
	}

	/**
	 * Sizes in bytes.
	 */
	public void setUpTextViews(TextView tvFree, TextView tvTotal, long free, long total) {
		tvFree.setText(MemoryUtils.formatSizeToString(free));
		tvTotal.setText(MemoryUtils.formatSizeToString(total));
	}

	/**
	 * Marks the highest percentage ever reached on the ring.
	 */
	public void setHighestPercentageEver(int highestPercentageEver) {
		// This value is not clamped like the percentage; 0 or less draws no tick.
		this.highestPercentageEver = highestPercentageEver;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (radius <= 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

		// type is read at every draw, so a change takes effect on the next redraw.
		paintRing.setColor(type == 1 ? COLOR_RANK : Color.WHITE);
		canvas.drawArc(oval, startAngle, sweepAngle, false, paintTrack);
		// With startAngle 135, sweepAngle 270 and 40%, the filled arc runs 108 degrees, from 135
		// to 243.
		canvas.drawArc(oval, startAngle, sweepAngle * percentage / 100f, false, paintRing);
		if (highestPercentageEver > 0) {
			// The tick is a 2-degree arc centred on the mark: at 80% of that ring it runs from 350
			// to 352 degrees.
			canvas.drawArc(oval, startAngle + sweepAngle * highestPercentageEver / 100f - 1, 2,
					false, paintMark);
		}
	}
}
