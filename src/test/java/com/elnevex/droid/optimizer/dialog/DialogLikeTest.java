/*
 * Opens the like dialog over a plain Activity, taps each row and checks the intent it starts
 * through the shadow activity. The second test registers browser handlers for web pages and checks
 * that the store buttons then open those web pages.
 */
package com.elnevex.droid.optimizer.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.purchase.PurchaseActivity;
import com.elnevex.droid.optimizer.utils.VersionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DialogLikeTest {

	private final Activity activity = Robolectric.setupActivity(Activity.class);

	private DialogLike showDialog() {
		DialogLike dialog = new DialogLike(activity);
		dialog.show();
		return dialog;
	}

	/**
	 * Returns the intent started by the tap, or null if none was started.
	 */
	private Intent click(DialogLike dialog, int id) {
		dialog.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void eachRowStartsItsIntent() {
		DialogLike dialog = showDialog();

		Intent share = click(dialog, R.id.tvRecommend);
		// Expected text is the resource string with the name it contains replaced by the app's
		// name.
		String tryText = activity.getString(R.string.try_this_text)
				.replace("Elnevex Droid Optimizer", VersionUtils.getApplicationName(activity));
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Newlines must match exactly: one before the text, two between text and link, two after.
		assertEquals("\n" + tryText + "\n\nhttps://play.google.com/store/apps/details?id=com.elnevex.droid.optimizer\n\n",
				share.getStringExtra(Intent.EXTRA_TEXT));

		assertEquals("https://www.facebook.com/156533521031878", click(dialog, R.id.tvFacebook).getDataString());
		assertEquals("market://details?id=com.elnevex.droid.optimizer", click(dialog, R.id.tvRateUs).getDataString());
		assertEquals("market://details?id=com.elnevex.snap.screenshot.free", click(dialog, R.id.btnGetSnap).getDataString());
		assertEquals("market://details?id=com.elnevex.surprise", click(dialog, R.id.btnGetSurprise).getDataString());
		assertTrue(click(dialog, R.id.tvGetWinOptimizer).getDataString().startsWith("http"));
		assertEquals(PurchaseActivity.class.getName(), click(dialog, R.id.liLaCoffee).getComponent().getClassName());
	}

	@Test
	public void storePagesFallBackToTheWeb() {
		// With activity checking on, starting an intent that no activity handles fails; only web
		// page intents get a handler, so the store intents fail and the dialog must fall back to
		// web pages.
		shadowOf(activity.getApplication()).checkActivities(true);
		for (String app : new String[] {"com.elnevex.snap.screenshot.free", "com.elnevex.surprise"}) {
			// Each registered intent must equal the fallback intent the dialog builds, or it will
			// not resolve.
			Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app));
			ResolveInfo browser = new ResolveInfo();
			browser.activityInfo = new android.content.pm.ActivityInfo();
			browser.activityInfo.packageName = "browser";
			browser.activityInfo.name = "Browser";
			shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
		}
		DialogLike dialog = showDialog();

		assertEquals("https://play.google.com/store/apps/details?id=com.elnevex.snap.screenshot.free",
				click(dialog, R.id.btnGetSnap).getDataString());
		assertEquals("https://play.google.com/store/apps/details?id=com.elnevex.surprise",
				click(dialog, R.id.btnGetSurprise).getDataString());
	}
}
