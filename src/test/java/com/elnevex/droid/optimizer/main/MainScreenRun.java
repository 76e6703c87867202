package com.elnevex.droid.optimizer.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.elnevex.droid.optimizer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test): mvn -q test -Dtest=MainScreenRun
 * Starts the app as the launcher does, lets the main screen run past its first auto update, saves
 * the screen to target/main-screen.png and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenRun {

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(8));

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		System.out.println("Started " + launcher.getName() + ", screen saved to target/main-screen.png ("
				+ bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
		System.out.println("Free RAM: " + text(activity, R.id.tvOneClickPercentage) + " ("
				+ text(activity, R.id.tvOneClickMemoryFreeValue) + " of "
				+ text(activity, R.id.tvOneClickMemoryTotalValue) + ")");
		System.out.println("Storage:  " + text(activity, R.id.tvInfoViewSpacePercentage) + " ("
				+ text(activity, R.id.tvSdFreeValue) + " of " + text(activity, R.id.tvSdTotalValue) + ")");
		System.out.println("Rank:     " + text(activity, R.id.tvRank) + ", points "
				+ text(activity, R.id.tvRankPoints) + ", " + text(activity, R.id.tvInfoViewRankPercentage)
				+ " to the next rank");
		System.out.println("Last action: '" + text(activity, R.id.tvLastAction) + "'");
		System.out.println("Help screen shown: "
				+ (activity.findViewById(R.id.reLaHelpScreen).getVisibility() == View.VISIBLE));
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("Dialog on top: " + (dialog != null && dialog.isShowing()
				? dialog.getClass().getSimpleName() : "none"));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
