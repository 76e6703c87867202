/*
 * Paints the whole view in one colour worked out from a percentage and keeps that colour for
 * getColor. The constructor starts at 100, so the view shows green until the first real value
 * arrives.
 */
package com.elnevex.droid.optimizer.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * The main screen's background. The RAM ring gives it its colour: green at high free RAM, through
 * yellow, to red at low free RAM.
 */
public class ColoredBackgroundView extends View {

	private int color;

	public ColoredBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPercentage(100);
	}

	/**
	 * @param percentage free RAM in percent, 0 to 100
	 */
	public void setPercentage(int percentage) {
		color = getColorForPercentage(percentage);
		setBackgroundColor(color);
	}

	public int getColor() {
		return color;
	}

	/**
	 * Hue 0 (red) at 0%, 120 (green) at 100%; darkened so white text stays readable on it.
	 */
	public static int getColorForPercentage(int percentage) {
		// The percentage is clamped to 0..100 first, then gives 1.2 degrees of hue per percent: 50
		// gives hue 60, yellow, and 150 is treated as 100, hue 120.
		float hue = Math.max(0, Math.min(100, percentage)) * 1.2f;
		return Color.HSVToColor(new float[] { hue, 0.85f, 0.7f });
	}
}
