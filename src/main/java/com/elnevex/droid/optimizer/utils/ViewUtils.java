/*
 * Starts one-off property animations on views and colours the title and status bar from an intent
 * extra. Hiding animations go through hideAfter, which sets the final visibility only when the
 * animation ends and then resets alpha and horizontal offset, so a view shown later starts opaque
 * and in place. Animations that show a view set it VISIBLE first, since a hidden view would
 * animate unseen. The shared Random picks among three effects in makeRandomAnimation.
 */
package com.elnevex.droid.optimizer.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Random;

/**
 * The app's small view animations and the colouring of title and status bar. bump comes from the
 * general library's class.
 */
public class ViewUtils extends com.elnevex.general.Components.Utils.ViewUtils {

	/** The extra with the colour that the main screen hands the screens it opens. */
	public static final String EXTRA_COLOR = "com.elnevex.droid.optimizer.color";

	/**
	 * One generator is created once for the class and reused by every call.
	 */
	private static final Random random = new Random();

	/**
	 * Fades the view in, e.g. as feedback to a tap; fast takes 300 ms, else 1000 ms.
	 */
	public static void fadeInView(Context context, View view, boolean fast) {
		// The fade starts at 0.2, not 0, so the view never vanishes completely during it.
		ObjectAnimator fade = ObjectAnimator.ofFloat(view, "alpha", 0.2f, 1f);
		fade.setDuration(fast ? 300 : 1000);
		fade.start();
	}

	/**
	 * Fades a view in or out, but only while it is visible; faded out, it is gone.
	 */
	public static void fadeInOrOutAlphaOnlyVisible(Context context, final View view, boolean fadeIn) {
		// A view that is gone or invisible is left as it is, so this never makes a hidden view
		// appear.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (fadeIn) {
			// No visibility change is needed here because the view is already visible.
			fadeInView(context, view, false);
		} else {
			hideAfter(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f), view, View.GONE);
		}
	}

	/**
	 * Shows the view with a fade-in, or fades it out and then gives it the visibility hidden
	 * (View.GONE or View.INVISIBLE).
	 */
	public static void changeViewAppearance(Context context, View view, boolean show, int hidden) {
		if (show) {
			// Visibility is set before the fade so the animation can be seen.
			view.setVisibility(View.VISIBLE);
			fadeInView(context, view, false);
		} else {
			hideAfter(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f), view, hidden);
		}
	}

	/**
	 * Shows the view for a moment: it fades in, stays and fades out again.
	 */
	public static void fadeInFadeOutView(Context context, View view) {
		view.setVisibility(View.VISIBLE);
		// The four values are spread evenly over 2000 ms, about 667 ms each: fade in, hold, fade
		// out. The view ends fully transparent but still VISIBLE and taking its space.
		ObjectAnimator fade = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f, 1f, 0f);
		fade.setDuration(2000);
		fade.start();
	}

	public static void fadeOutAndIn(Context context, View view) {
		// 300 ms out to transparent, then 300 ms back to opaque.
		ObjectAnimator fade = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f, 1f);
		fade.setDuration(600);
		fade.start();
	}

	/**
	 * The view grows from nothing while it turns once.
	 */
	public static void fancy(Context context, View view) {
		AnimatorSet fancy = new AnimatorSet();
		fancy.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f),
				ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f),
				ObjectAnimator.ofFloat(view, "rotation", 0f, 360f));
		fancy.setDuration(1000);
		fancy.start();
	}

	/**
	 * One of a turn, a bump or a blink, chosen by chance.
	 */
	public static void makeRandomAnimation(Context context, View view) {
		// nextInt(3) gives 0, 1 or 2, each about a third of the time; 2 falls to the default
		// branch.
		switch (random.nextInt(3)) {
		case 0:
			ObjectAnimator turn = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
			turn.setDuration(600);
			turn.start();
			break;
		case 1:
			bump(context, view);
			break;
		default:
			fadeOutAndIn(context, view);
		}
	}

	public static void slideInFromBottom(Context context, View view) {
		view.setVisibility(View.VISIBLE);
		// The view starts a full screen height below its place and slides up, ending at
		// translationY 0, its resting offset.
		ObjectAnimator slide = ObjectAnimator.ofFloat(view, "translationY",
				context.getResources().getDisplayMetrics().heightPixels, 0f);
		slide.setDuration(500);
		slide.start();
	}

	/**
	 * Slides the view out to the right; then it is gone.
	 */
	public static void slideOut(Context context, View view) {
		// The view moves one full screen width to the right, which carries it off screen from any
		// position on it.
		hideAfter(ObjectAnimator.ofFloat(view, "translationX", 0f,
				context.getResources().getDisplayMetrics().widthPixels), view, View.GONE);
	}

	/**
	 * Gives the title bar and the status bar the colour the starting screen handed over in
	 * EXTRA_COLOR; without that extra both keep their colours.
	 */
	public static void setUpTitle(Activity activity, View reLaTitle, Context context) {
		if (activity.getIntent() != null && activity.getIntent().hasExtra(EXTRA_COLOR)) {
			// The default 0 is never used, since the extra was checked to exist.
			int color = activity.getIntent().getIntExtra(EXTRA_COLOR, 0);
			reLaTitle.setBackgroundColor(color);
			setUpStatusBarColor(activity, color);
		}
	}

	/**
	 * Colours the status bar; from API 21 on, before it the system keeps its own.
	 */
	public static void setUpStatusBarColor(Activity activity, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			// A translucent status bar ignores the colour, and without
			// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS the window does not draw the bar's background, so
			// both flags change before setStatusBarColor.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		}
	}

	/**
	 * Runs the animation and then hides the view, resetting what the animation changed.
	 */
	private static void hideAfter(final ObjectAnimator animator, final View view, final int visibility) {
		// Every hiding animation runs 500 ms, overriding any duration set earlier on the animator.
		animator.setDuration(500);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Alpha and translationX are the two properties the hiding animations here change,
				// so those are the ones restored.
				view.setVisibility(visibility);
				view.setAlpha(1f);
				view.setTranslationX(0f);
			}
		});
		animator.start();
	}

}
