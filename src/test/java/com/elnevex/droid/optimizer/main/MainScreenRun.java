/*
 * Builds a rough phone state before start: memory info giving some RAM free and a registered
 * storage size. Native graphics mode makes drawing the decor view produce real pixels for the
 * saved PNG. The launcher activity is taken from the package's launch intent, the looper is
 * advanced, the help screen is tapped away, and only then are the readouts printed and the screen
 * drawn.
 */
package com.elnevex.droid.optimizer.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.utils.MemoryUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (not a test): mvn -q test -Dtest=MainScreenRun
 * Starts the app as the launcher does, lets the main screen run past its first auto update, prints
 * what it shows and saves the screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenRun {

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Robolectric's device has no free RAM and no storage: give it some, as a phone has
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// Total RAM times 1024, taken at two fifths; multiplication comes first left to right, so
		// 2,000,000 gives 2,000,000 × 1024 × 2 / 5 = 819,200,000 with no precision lost to early
		// division.
		memory.availMem = MemoryUtils.getTotalRam() * 1024 * 2 / 5;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// 8,000,000 blocks, of which 3,000,000 are free and available, so 37.5% free.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8000000, 3000000, 3000000);

		// Resolves the launcher activity from the manifest, so the run follows whatever the
		// launcher would open.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(8));

		// May be null if no dialog was ever shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("Started " + activity.getClass().getName() + "; dialog on top: "
				+ (dialog != null && dialog.isShowing() ? dialog.getClass().getSimpleName() : "none"));
		View help = activity.findViewById(R.id.reLaHelpScreen);
		System.out.println("Help screen shown: " + (help.getVisibility() == View.VISIBLE));
		help.performClick();
		// Advances one second so the help screen hides before the readouts are taken.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("Free RAM: " + text(activity, R.id.tvOneClickPercentage) + " ("
				+ text(activity, R.id.tvOneClickMemoryFreeValue) + " of " + text(activity, R.id.tvOneClickMemoryTotalValue)
				+ ")\nStorage: " + text(activity, R.id.tvInfoViewSpacePercentage) + " (" + text(activity, R.id.tvSdFreeValue)
				+ " of " + text(activity, R.id.tvSdTotalValue) + ")\nRank: " + text(activity, R.id.tvRank) + ", points "
				+ text(activity, R.id.tvRankPoints) + ", " + text(activity, R.id.tvInfoViewRankPercentage)
				+ " to the next rank\nLast action: '" + text(activity, R.id.tvLastAction) + "'");

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and opening it fails if the target folder
		// does not exist.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen, help closed with a tap, saved to target/main-screen.png");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
