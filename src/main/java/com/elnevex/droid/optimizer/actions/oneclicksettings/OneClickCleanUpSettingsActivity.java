/*
 * Shows the one-click options as checkboxes and a widget interval spinner, each loaded from
 * AppSettings and written back through saveSettings on every change, so the screen has no save
 * button. The whitelist button opens AppManagerActivity with the "whitelist" extra set to true.
 */
package com.elnevex.droid.optimizer.actions.oneclicksettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.actions.appmanager.AppManagerActivity;
import com.elnevex.droid.optimizer.settings.AppSettings;
import com.elnevex.droid.optimizer.utils.ViewUtils;

/**
 * What one tap (widget, one-click clean) does. Every change is saved at once.
 */
public class OneClickCleanUpSettingsActivity extends Activity {

	private final AppSettings settings = new AppSettings();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_click_settings);
		ViewUtils.setUpTitle(this, findViewById(R.id.reLaTitle), this);
		// Must run before the bind calls below, which read the loaded values.
		settings.loadSettings(this);

		bind(R.id.cbEndApps, settings.isOneClickEndAppsChecked());
		bind(R.id.cbCleanCache, settings.isOneClickCleanCacheChecked());
		bind(R.id.cbDeleteFolders, settings.isOneClickDeleteFoldersChecked());
		bind(R.id.cbUseWhitelist, settings.isUseWhitelistChecked());
		bind(R.id.cbShowToast, settings.isToastShown());

		Spinner spinnerInterval = (Spinner) findViewById(R.id.spinnerWidgetInterval);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.spinner_widget_interval, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerInterval.setAdapter(adapter);
		// The stored interval is a position in spinner_widget_interval, not a time; reordering
		// that array changes what saved values select.
		spinnerInterval.setSelection(settings.getWidgetUpdateInterval());
		spinnerInterval.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				settings.setWidgetUpdateInterval(position);
				settings.saveSettings(OneClickCleanUpSettingsActivity.this);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		findViewById(R.id.btnWhitelist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent whitelistIntent = new Intent(OneClickCleanUpSettingsActivity.this, AppManagerActivity.class);
				whitelistIntent.putExtra("whitelist", true);
				startActivity(whitelistIntent);
			}
		});
	}

	private void bind(final int checkBoxId, boolean checked) {
		CheckBox checkBox = (CheckBox) findViewById(checkBoxId);
		// The state is set before the listener so loading the screen does not trigger a save.
		checkBox.setChecked(checked);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The id is compared inside the listener, so one method serves all five boxes.
				switch (checkBoxId) {
					case R.id.cbEndApps: settings.setOneClickEndAppsChecked(isChecked); break;
					case R.id.cbCleanCache: settings.setOneClickCleanCacheChecked(isChecked); break;
					case R.id.cbDeleteFolders: settings.setOneClickDeleteFoldersChecked(isChecked); break;
					case R.id.cbUseWhitelist: settings.setUseWhitelistChecked(isChecked); break;
					// The default branch serves cbShowToast; any other id bound here would also
					// write the toast setting.
					default: settings.setShowToast(isChecked);
				}
				// Saved after every single toggle, so leaving the screen loses nothing.
				settings.saveSettings(OneClickCleanUpSettingsActivity.this);
			}
		});
	}
}
