/*
 * Spins the widgets' small image, then shows the current free memory. Each frame draws the picture
 * a further quarter turn round into a new bitmap, sends it through the shared RemoteViews to every
 * given widget ID, and pauses. At the end the resource image goes back and the percentage text is
 * set. The same RemoteViews object carries every frame and the final state, so the last
 * updateAppWidget call decides what stays on screen.
 */
package com.elnevex.droid.optimizer.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.widget.RemoteViews;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.utils.MemoryUtils;

/**
 * The tap animation of the widgets: turns the widget's picture round, frame by frame, then shows
 * the new free memory percentage.
 */
public class BitmapAnimator {

	/**
	 * Each frame adds 90 degrees of rotation. With times 2 there are 8 frames, ending at 720
	 * degrees, so the picture finishes upright.
	 */
	private static final int FRAMES_PER_TURN = 4;
	/**
	 * Pause after each frame, so one turn takes about 200 ms plus drawing time.
	 */
	private static final long FRAME_MILLIS = 50;

	/**
	 * Draws times turns of the picture into remoteViews, updating the widgets after each frame,
	 * then restores the picture and writes the free memory percentage.
	 */
	public static void animate(RemoteViews remoteViews, AppWidgetManager appWidgetManager, int[] appWidgetIds, Context context, int times) {
		Bitmap picture = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_widget_small);
		for (int frame = 1; frame <= times * FRAMES_PER_TURN; frame++) {
			Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.rotate(frame * 360f / FRAMES_PER_TURN, picture.getWidth() / 2f, picture.getHeight() / 2f);
			canvas.drawBitmap(picture, 0, 0, null);
			remoteViews.setImageViewBitmap(R.id.ivWidgetSmall, bitmap);
			appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
			try {
				Thread.sleep(FRAME_MILLIS);
			} catch (InterruptedException e) {
				// An interrupt cuts the spin short, but the code still goes on to restore the
				// picture and write the percentage.
				break;
			}
		}
		remoteViews.setImageViewResource(R.id.ivWidgetSmall, R.drawable.ic_widget_small);
		remoteViews.setTextViewText(R.id.tvWidgetPercentageSmall, MemoryUtils.getFreeMemoryPercentage(context) + "%");
		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
	}
}
