/*
 * Starts MainActivity under Robolectric and checks the first-start flow, the back button and the
 * about menu. start builds the activity and advances the main looper one second so delayed setup
 * runs. Tests that skip the privacy dialog save acceptance before start, because the dialog is
 * decided while the activity is created.
 */
package com.elnevex.droid.optimizer.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.dialog.DialogPermissionAsker;
import com.elnevex.general.Components.Privacy.DialogPrivacy;
import com.elnevex.general.Components.Utils.SharedPrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Public and static so other tests can start the screen the same way.
	 */
	public static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(1);
		return activity;
	}

	/**
	 * Advances the looper clock, so tasks delayed by up to that long also run.
	 */
	public static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	public static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void firstStartAsksPrivacyThenPermissionsAndShowsRingsAndHelp() {
		// Registering storage as a dangerous permission is what makes the activity ask for it at
		// runtime.
		PermissionInfo storage = new PermissionInfo();
		storage.name = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		storage.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(storage);
		MainActivity activity = start();
		Dialog privacy = ShadowDialog.getLatestDialog();
		assertTrue(privacy instanceof DialogPrivacy);
		((CheckBox) privacy.findViewById(R.id.checkBoxConfirm)).setChecked(true);
		privacy.findViewById(R.id.btnAccept).performClick();
		// Accepting the privacy dialog must lead straight to the permission asker.
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogPermissionAsker);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Feeds a denial straight into the result callback; an alert titled with the permissions
		// string must follow.
		activity.onRequestPermissionsResult(22, new String[] { storage.name },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(activity.getString(R.string.permissions),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// The rings show a percentage and values even on the first start.
		assertTrue(text(activity, R.id.tvOneClickPercentage).endsWith("%"));
		assertFalse(text(activity, R.id.tvOneClickMemoryTotalValue).isEmpty());
		assertTrue(text(activity, R.id.tvInfoViewSpacePercentage).endsWith("%"));
		assertFalse(text(activity, R.id.tvSdTotalValue).isEmpty());
		assertTrue(text(activity, R.id.tvInfoViewRankPercentage).endsWith("%"));
		assertTrue(text(activity, R.id.tvRankPoints).startsWith("0/"));
		View help = activity.findViewById(R.id.reLaHelpScreen);
		assertEquals(View.VISIBLE, help.getVisibility());
		help.performClick();
		// The help screen hides only after the looper advances.
		idle(1);
		assertEquals(View.GONE, help.getVisibility());
	}

	@Test
	public void backClosesTheResultPanelBeforeLeaving() {
		SharedPrefsUtils.setAcceptedPrivacyPolicy(RuntimeEnvironment.getApplication(), true);
		MainActivity activity = start();
		View result = activity.findViewById(R.id.reLaResult);
		// Tapping the storage view opens the result panel; the first back closes it without
		// finishing, and only the second back finishes.
		activity.findViewById(R.id.infoViewSpace).performClick();
		assertEquals(View.VISIBLE, result.getVisibility());
		activity.onBackPressed();
		idle(1);
		assertEquals(View.GONE, result.getVisibility());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aboutMenuOpensTheAboutDialog() {
		SharedPrefsUtils.setAcceptedPrivacyPolicy(RuntimeEnvironment.getApplication(), true);
		MainActivity activity = start();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_about));
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals(activity.getString(R.string.about), shadowOf(about).getTitle().toString());
	}
}
