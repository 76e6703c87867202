/*
 * Settings screen for the automatic clean-up, where each control writes straight into one
 * AppSettings loaded in onCreate. Every checkbox change or time pick goes through saveAndSchedule.
 * That method saves all settings and either sets a daily repeating alarm for AutoCleanReceiver or
 * cancels it. The folder list is kept twice, as SelectedFolder objects and as adapter strings in
 * the same order, and each add or remove saves the objects at once.
 */
package com.elnevex.droid.optimizer.actions.autoactions.actions.autocleanup;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.settings.AppSettings;
import com.elnevex.droid.optimizer.utils.SharedPrefsUtils;
import com.elnevex.droid.optimizer.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Automatic clean-up: a daily alarm at the chosen time runs AutoCleanReceiver with the options
 * set here.
 */
public class AutoCleanersActivity extends Activity {

	/**
	 * Shared by all listeners; onCreate loads it before binding any control, so every listener
	 * sees the saved values.
	 */
	private final AppSettings settings = new AppSettings();
	/**
	 * Same order as folderAdapter's items, so one position addresses both.
	 */
	private ArrayList<SelectedFolder> alSelectedFolders;
	private ArrayAdapter<String> folderAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_cleaners);
		ViewUtils.setUpTitle(this, findViewById(R.id.reLaTitle), this);
		settings.loadSettings(this);

		bind(R.id.cbActivate, settings.isAutoCleanUpActivated());
		bind(R.id.cbEndApps, settings.isAutoCleanEndAppsChecked());
		bind(R.id.cbCleanCache, settings.isAutoCleanCleanCacheChecked());
		bind(R.id.cbDeleteFolders, settings.isDeleteSelectedFoldersChecked());
		bind(R.id.cbUseWhitelist, settings.isAutoCleanUseWhitelistChecked());
		setUpTimeSpinner(R.id.spinnerHours, 24, settings.getValueSpinHours());
		setUpTimeSpinner(R.id.spinnerMinutes, 60, settings.getValueSpinMinutes());

		alSelectedFolders = SharedPrefsUtils.getSelectedFolderList(this);
		folderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (SelectedFolder folder : alSelectedFolders) folderAdapter.add(folder.name);
		ListView lvFolders = (ListView) findViewById(R.id.lvFolders);
		lvFolders.setAdapter(folderAdapter);
		lvFolders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap removes the folder at once, without confirmation, from both lists by the
				// same position, then saves.
				alSelectedFolders.remove(position);
				folderAdapter.remove(folderAdapter.getItem(position));
				SharedPrefsUtils.saveSelectedFolderList(AutoCleanersActivity.this, alSelectedFolders);
			}
		});

		findViewById(R.id.btnAddFolder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText etFolder = (EditText) findViewById(R.id.etFolder);
				String path = etFolder.getText().toString().trim();
				// Blank or whitespace-only input is ignored; a path already listed is added again.
				if (path.length() > 0) {
					alSelectedFolders.add(new SelectedFolder(path));
					folderAdapter.add(path);
					SharedPrefsUtils.saveSelectedFolderList(AutoCleanersActivity.this, alSelectedFolders);
					etFolder.setText("");
				}
			}
		});
	}

	/**
	 * The saved state is set before the listener is attached, so this initial setChecked neither
	 * saves nor reschedules.
	 */
	private void bind(final int checkBoxId, boolean checked) {
		CheckBox checkBox = (CheckBox) findViewById(checkBoxId);
		checkBox.setChecked(checked);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				switch (checkBoxId) {
					case R.id.cbActivate: settings.setAutoCleanUpActivated(isChecked); break;
					case R.id.cbEndApps: settings.setAutoCleanEndAppsChecked(isChecked); break;
					case R.id.cbCleanCache: settings.setAutoCleanCleanCacheChecked(isChecked); break;
					case R.id.cbDeleteFolders: settings.setDeleteSelectedFoldersChecked(isChecked); break;
					// Any id not named above, in practice cbUseWhitelist, lands here.
					default: settings.setAutoCleanUseWhitelistChecked(isChecked);
				}
				saveAndSchedule();
			}
		});
	}

	private void setUpTimeSpinner(final int spinnerId, int count, int selected) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Items are zero-padded numbers, e.g. 0 gives "00" and 23 gives "23", so a position equals
		// the hour or minute it shows.
		for (int i = 0; i < count; i++) adapter.add(String.format("%02d", i));
		Spinner spinner = (Spinner) findViewById(spinnerId);
		spinner.setAdapter(adapter);
		spinner.setSelection(selected);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (spinnerId == R.id.spinnerHours) settings.setValueSpinHours(position);
				else settings.setValueSpinMinutes(position);
				saveAndSchedule();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Saves the settings and sets or cancels the daily alarm. The first run is the next time the
	 * clock shows the chosen hour and minute.
	 */
	private void saveAndSchedule() {
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Request code 0 and an intent for the same receiver yield a matching PendingIntent on
		// every call, so setRepeating replaces the earlier alarm and cancel removes it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AutoCleanReceiver.class), 0);
		if (settings.isAutoCleanUpActivated()) {
			Calendar firstRun = Calendar.getInstance();
			firstRun.set(Calendar.HOUR_OF_DAY, settings.getValueSpinHours());
			firstRun.set(Calendar.MINUTE, settings.getValueSpinMinutes());
			firstRun.set(Calendar.SECOND, 0);
			firstRun.set(Calendar.MILLISECOND, 0);
			// Example: at 09:00 with 07:30 chosen, today's 07:30 is past, so the first run is
			// tomorrow at 07:30; a time equal to now also moves to tomorrow.
			if (firstRun.getTimeInMillis() <= System.currentTimeMillis()) firstRun.add(Calendar.DAY_OF_MONTH, 1);
			// Stored so the first run time is saved along with the options below.
			settings.setFirstTimeAutoClean(firstRun.getTimeInMillis());
			alarm.setRepeating(AlarmManager.RTC_WAKEUP, firstRun.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
		} else {
			alarm.cancel(pendingIntent);
		}
		settings.saveSettings(this);
	}
}
