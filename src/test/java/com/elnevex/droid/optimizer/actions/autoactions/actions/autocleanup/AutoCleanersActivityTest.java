/*
 * Drives the auto clean-up screen under Robolectric through its own widgets and checks what it
 * leaves behind: alarms in the shadow alarm manager, settings and folder lists in shared
 * preferences, files on disk and the clean-up counter. JUnit makes a new instance for each test,
 * so every test starts from a freshly resumed activity. The time spinners are set before the
 * activate box is ticked, because the alarm is read right after that tick.
 */
package com.elnevex.droid.optimizer.actions.autoactions.actions.autocleanup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.settings.AppSettings;
import com.elnevex.droid.optimizer.settings.Statistics;
import com.elnevex.droid.optimizer.utils.SharedPrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AutoCleanersActivityTest {

	/**
	 * setupActivity runs the lifecycle up to resumed, so every view looked up below already
	 * exists.
	 */
	private final AutoCleanersActivity activity = Robolectric.setupActivity(AutoCleanersActivity.class);
	/**
	 * The shadow records alarms instead of handing them to the system, so tests can read or fire
	 * them directly.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

	/**
	 * Calls the spinner's listener directly instead of setSelection, so the activity reacts at
	 * once without a layout pass; the same number is passed as both position and row id.
	 */
	private void select(int spinnerId, int position) {
		Spinner spinner = (Spinner) activity.findViewById(spinnerId);
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
	}

	@Test
	public void activatingSchedulesDailyAlarmAtChosenTimeAndDeactivatingCancelsIt() {
		// Positions map one to one to values here: position 3 is expected back as hour 3 and
		// position 30 as minute 30.
		select(R.id.spinnerHours, 3);
		select(R.id.spinnerMinutes, 30);
		((CheckBox) activity.findViewById(R.id.cbActivate)).setChecked(true);

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		Calendar firstRun = Calendar.getInstance();
		firstRun.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(3, firstRun.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, firstRun.get(Calendar.MINUTE));
		// The first run must lie in the future, so if 03:30 has already passed today the trigger
		// falls on the next day.
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
		AppSettings settings = new AppSettings();
		settings.loadSettings(activity);
		assertTrue(settings.isAutoCleanUpActivated());
		// The stored first run time must equal the alarm's trigger time exactly.
		assertEquals(alarm.getTriggerAtMs(), settings.getFirstTimeAutoClean());

		((CheckBox) activity.findViewById(R.id.cbActivate)).setChecked(false);
		// Unticking must remove the alarm from the shadow, not just stop it from firing.
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void firedAlarmDeletesTheListedFoldersAndCountsTheCleanUp() throws Exception {
		// The cache directory sits inside the test sandbox, so deleting from it cannot touch other
		// data.
		File folder = new File(activity.getCacheDir(), "old");
		folder.mkdirs();
		new FileWriter(new File(folder, "a.tmp")).append("junk").close();
		((EditText) activity.findViewById(R.id.etFolder)).setText(folder.getPath());
		activity.findViewById(R.id.btnAddFolder).performClick();
		((CheckBox) activity.findViewById(R.id.cbDeleteFolders)).setChecked(true);
		((CheckBox) activity.findViewById(R.id.cbActivate)).setChecked(true);

		// Sending the alarm's PendingIntent stands in for the alarm firing; its delivery is posted
		// to the main looper, so the looper is idled before the checks.
		alarms.getNextScheduledAlarm().operation.send();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();

		// Only the file inside the folder is checked; the test says nothing about whether the
		// folder itself remains.
		assertFalse(new File(folder, "a.tmp").exists());
		assertEquals(1, new Statistics(activity).getAutoCleanUpTimes());
	}

	@Test
	public void folderListAddsTypedPathsOnlyAndRemovesOnTap() {
		EditText etFolder = (EditText) activity.findViewById(R.id.etFolder);
		// Text that is only spaces must be rejected, so nothing is saved.
		etFolder.setText("   ");
		activity.findViewById(R.id.btnAddFolder).performClick();
		assertEquals(0, SharedPrefsUtils.getSelectedFolderList(activity).size());

		etFolder.setText("/sdcard/Download/old");
		activity.findViewById(R.id.btnAddFolder).performClick();
		ArrayList<SelectedFolder> saved = SharedPrefsUtils.getSelectedFolderList(activity);
		assertEquals(1, saved.size());
		assertEquals("/sdcard/Download/old", saved.get(0).name);

		ListView lvFolders = (ListView) activity.findViewById(R.id.lvFolders);
		// No row view is passed, so only the position and id reach the listener; tapping row 0
		// must clear both the saved list and the adapter.
		lvFolders.performItemClick(null, 0, 0);
		assertEquals(0, SharedPrefsUtils.getSelectedFolderList(activity).size());
		assertEquals(0, lvFolders.getAdapter().getCount());
	}
}
