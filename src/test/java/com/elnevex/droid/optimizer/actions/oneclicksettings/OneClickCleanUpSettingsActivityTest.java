/*
 * Checks that the one-click clean-up settings screen stores its choices, that a new instance of
 * the screen shows them again, and that the clean routine obeys them. Choices are made on one
 * activity, which is then finished, and everything is read back through a second activity,
 * AppSettings and CleanUtils.
 */
package com.elnevex.droid.optimizer.actions.oneclicksettings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.actions.appmanager.AppManagerActivity;
import com.elnevex.droid.optimizer.settings.AppSettings;
import com.elnevex.droid.optimizer.utils.CleanUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OneClickCleanUpSettingsActivityTest {

	@Test
	public void settingsSurviveReopeningAndTheNextOneClickCleanFollowsThem() {
		OneClickCleanUpSettingsActivity activity = Robolectric.setupActivity(OneClickCleanUpSettingsActivity.class);
		((CheckBox) activity.findViewById(R.id.cbEndApps)).setChecked(false);
		((CheckBox) activity.findViewById(R.id.cbCleanCache)).setChecked(false);
		((CheckBox) activity.findViewById(R.id.cbShowToast)).setChecked(false);
		Spinner spinner = (Spinner) activity.findViewById(R.id.spinnerWidgetInterval);
		// Calls the listener directly with position 5 as both position and id, so the change
		// applies without a layout pass.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 5, 5);
		activity.finish();

		OneClickCleanUpSettingsActivity reopened = Robolectric.setupActivity(OneClickCleanUpSettingsActivity.class);
		assertFalse(((CheckBox) reopened.findViewById(R.id.cbEndApps)).isChecked());
		assertFalse(((CheckBox) reopened.findViewById(R.id.cbShowToast)).isChecked());
		// This box was never touched above, so it must keep its checked state after reopening.
		assertTrue(((CheckBox) reopened.findViewById(R.id.cbUseWhitelist)).isChecked());
		assertEquals(5, ((Spinner) reopened.findViewById(R.id.spinnerWidgetInterval)).getSelectedItemPosition());
		AppSettings settings = new AppSettings();
		settings.loadSettings(reopened);
		// The stored interval equals the spinner position, 5.
		assertEquals(5, settings.getWidgetUpdateInterval());

		// Ending apps and cache cleaning were turned off, so the result text must lack both
		// messages; the result is passed as the failure message to show it when a check fails.
		String result = CleanUtils.oneClickClean(reopened, CleanUtils.SHOW_DIALOG, true);
		assertFalse(result, result.contains(reopened.getString(R.string.apps_closed)));
		assertFalse(result, result.contains(reopened.getString(R.string.cleared_cache)));
	}

	@Test
	public void whitelistButtonOpensTheWhitelistEditor() {
		OneClickCleanUpSettingsActivity activity = Robolectric.setupActivity(OneClickCleanUpSettingsActivity.class);
		// The button must start AppManagerActivity with a "whitelist" extra.
		activity.findViewById(R.id.btnWhitelist).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AppManagerActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.hasExtra("whitelist"));
	}
}
