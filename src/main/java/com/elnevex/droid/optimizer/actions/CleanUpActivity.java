/*
 * Screen with two actions: one button runs the one-click clean with the saved options, the other
 * opens the junk finder. The clean reads the settings again on each tap. It then either lets the
 * clean report itself by toast or shows the clean's returned text in a result dialog.
 */
package com.elnevex.droid.optimizer.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.actions.junkfinder.JunkFinderActivity;
import com.elnevex.droid.optimizer.dialog.DialogResult;
import com.elnevex.droid.optimizer.settings.AppSettings;
import com.elnevex.droid.optimizer.utils.CleanUtils;
import com.elnevex.droid.optimizer.utils.ViewUtils;

/**
 * Clean up now: runs the one-click clean with the saved settings, and opens the junk finder.
 */
public class CleanUpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clean_up);
		ViewUtils.setUpTitle(this, findViewById(R.id.reLaTitle), this);

		findViewById(R.id.btnCleanUpNow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cleanUp();
			}
		});

		findViewById(R.id.btnJunkFinder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CleanUpActivity.this, JunkFinderActivity.class));
			}
		});
	}

	/**
	 * With showToast on, the clean reports itself as a toast; otherwise its text shows in the
	 * result dialog.
	 */
	private void cleanUp() {
		// Settings are loaded on every tap rather than once in onCreate, so options changed on
		// another screen since this one opened take effect.
		AppSettings settings = new AppSettings();
		settings.loadSettings(this);

		if (settings.isToastShown()) {
			CleanUtils.oneClickClean(this, CleanUtils.SHOW_TOAST, settings.isUseWhitelistChecked());
		} else {
			// In dialog mode the clean's return value is the text to show; in toast mode the
			// return value is not used.
			String result = CleanUtils.oneClickClean(this, CleanUtils.SHOW_DIALOG, settings.isUseWhitelistChecked());
			DialogResult dialogResult = new DialogResult(this);
			dialogResult.show();
			dialogResult.getTvResultInfoBig().setText(result);
			dialogResult.getDialogIcon().setImageResource(R.drawable.ic_launcher);
			DialogResult.setUpBtnOpenBrowser(this, (Button) dialogResult.findViewById(R.id.btnOpenBrowser));
		}
	}
}
