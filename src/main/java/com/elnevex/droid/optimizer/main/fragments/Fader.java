/*
 * Starts a fade-in on each view, delayed 150 ms per position: three views start at 0, 150 and 300
 * ms, and the last is fully shown at 800 ms.
 */
package com.elnevex.droid.optimizer.main.fragments;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Fades views in one after the other.
 */
public class Fader {

	private static final long FADE_DURATION = 500;
	private static final long FADE_OFFSET = 150;

	public static void fadeInArrayOfViews(Context context, View[] views) {
		for (int i = 0; i < views.length; i++) {
			AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
			fadeIn.setDuration(FADE_DURATION);
			fadeIn.setStartOffset(i * FADE_OFFSET);
			views[i].startAnimation(fadeIn);
		}
	}
}
