/*
 * Runs the main screen: it builds the fragments through FragmentCreator, asks for missing
 * permissions from the callback Includer.checkPrivacy runs, and turns its lifecycle and Back key
 * into events for AppListenerDispatcher. Two static flags are shared with the fragments:
 * autoUpdate follows resume and pause, and onBackPressedFunction decides whether Back closes the
 * result panel or the screen.
 */
package com.elnevex.droid.optimizer.main;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.dialog.DialogAbout;
import com.elnevex.droid.optimizer.dialog.DialogPermissionAsker;
import com.elnevex.droid.optimizer.dialog.DialogPermissionNeeded;
import com.elnevex.droid.optimizer.main.fragments.AppListenerDispatcher;
import com.elnevex.droid.optimizer.main.fragments.FragmentCreator;
import com.elnevex.droid.optimizer.settings.AppSettings;
import com.elnevex.droid.optimizer.settings.Statistics;
import com.elnevex.droid.optimizer.utils.CleanUtils;
import com.elnevex.droid.optimizer.utils.PermissionUtils;
import com.elnevex.general.Components.Includer;

/**
 * The launcher screen: the main layout driven by FragmentActions.
 */
public class MainActivity extends AppCompatActivity {

	/**
	 * True while this screen is resumed; the main screen's auto update runs only then.
	 */
	public static boolean autoUpdate = false;

	/**
	 * 1 while the result panel is open: Back then closes the panel instead of the screen.
	 */
	public static int onBackPressedFunction = 0;

	/**
	 * The request code onRequestPermissionsResult checks; results for other codes only reach
	 * super.
	 */
	public static final int REQUEST_PERMISSIONS = 22;

	private FragmentCreator fragmentCreator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Reset here because static fields outlive the activity: a new screen starts updating with
		// the result panel closed.
		autoUpdate = true;
		onBackPressedFunction = 0;
		fragmentCreator = new FragmentCreator(this, findViewById(R.id.reLaMain));

		AppSettings.checkOldDirectory(this);
		// The permission request and the hint wait for this callback instead of running in
		// onCreate directly.
		Includer.checkPrivacy(this, new Runnable() {
			@Override
			public void run() {
				askForPermissions();
				Hint.checkShowHint(MainActivity.this, (RelativeLayout) findViewById(R.id.reLaHint),
						new Statistics(MainActivity.this),
						(RelativeLayout) findViewById(R.id.reLaMoreAppsAd), null);
			}
		});
	}

	/**
	 * Shows the permission asker for usage access and the runtime permissions not granted yet.
	 */
	private void askForPermissions() {
		// Runtime permissions exist only from Android 6.0 (M); on older versions nothing is asked.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		boolean askUsageStats = CleanUtils.needPermissionForBlocking(this);
		boolean askPermissions = PermissionUtils.checkPermissionsToBeAsked(this);
		// One dialog at most: both needs give ASK_BOTH, otherwise the dialog for the single
		// missing kind.
		if (askUsageStats && askPermissions) {
			new DialogPermissionAsker(this, DialogPermissionAsker.ASK_BOTH).show();
		} else if (askUsageStats) {
			new DialogPermissionAsker(this, DialogPermissionAsker.USAGE_STATS).show();
		} else if (askPermissions) {
			new DialogPermissionAsker(this, DialogPermissionAsker.PERMISSIONS).show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_PERMISSIONS) {
			// The first denied permission shows one dialog and stops, so several denials do not
			// stack dialogs; an empty result, as on a cancelled request, shows none.
			for (int grantResult : grantResults) {
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					DialogPermissionNeeded.createPermissionNeededDialog(this,
							DialogPermissionNeeded.ALL_PERMISSION);
					return;
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume sends "start" to the listeners, matched by "stop" in onPause.
		autoUpdate = true;
		AppListenerDispatcher.raiseMyEvent("start");
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause so the auto update stops as the screen leaves the
		// foreground.
		autoUpdate = false;
		AppListenerDispatcher.raiseMyEvent("stop");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		fragmentCreator.destroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (onBackPressedFunction == 1) {
			// Reset first so the next Back closes the screen unless the panel sets the flag to 1
			// again.
			onBackPressedFunction = 0;
			AppListenerDispatcher.raiseMyEvent("back_pressed_close_result");
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_about) {
			DialogAbout.createAboutDialog(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
