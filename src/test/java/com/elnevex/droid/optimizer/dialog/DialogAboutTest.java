/*
 * Shows the about dialog and the result dialog over a plain Activity and checks the about text and
 * its links, then that the result dialog closes when tapped.
 */
package com.elnevex.droid.optimizer.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.utils.GeneralUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogAboutTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void aboutShowsNameVersionAndLinks() {
		DialogAbout.createAboutDialog(activity);
		// The about dialog's view is the TextView itself.
		TextView tv = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		String text = tv.getText().toString();
		assertTrue(text, text.startsWith(activity.getString(R.string.app_name) + " 1.0_72\n"));
		assertTrue(text, text.contains(GeneralUtils.getLinkToPrivacyPolicy()));
		// At least one URLSpan means some text became a clickable link.
		assertTrue(((Spanned) tv.getText()).getSpans(0, text.length(), URLSpan.class).length >= 1);
	}

	@Test
	public void resultDialogShowsItsLayoutAndClosesOnTap() {
		DialogResult dialog = new DialogResult(activity);
		dialog.show();
		dialog.getTvResultInfoBig().setText("3 apps closed");
		assertNotNull(dialog.getDialogIcon());
		// A tap on the root layout must dismiss the dialog.
		dialog.findViewById(R.id.reLaAll).performClick();
		assertFalse(dialog.isShowing());
	}
}
