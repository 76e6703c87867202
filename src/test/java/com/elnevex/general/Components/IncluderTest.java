/*
 * Exercises the privacy consent dialog, the about dialog and PrivacyPolicyActivity in Robolectric.
 * Each test reads back the latest dialog, toast or started activity through the shadows. The
 * accepted flag is checked through SharedPrefsUtils, so a test passes only if the dialog actually
 * stores it.
 */
package com.elnevex.general.Components;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnevex.general.Components.Privacy.PrivacyPolicyActivity;
import com.elnevex.general.Components.Utils.GeneralUtils;
import com.elnevex.general.Components.Utils.SharedPrefsUtils;
import com.elnevex.general.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IncluderTest {

    /**
     * JUnit creates a new instance for every test method, so each test gets its own started
     * activity and a fresh dialog.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void privacyDialogAcceptsOnlyWhenChecked() {
        // The one-element array lets the anonymous Runnable record that it ran, since a local it
        // captures must be effectively final.
        final boolean[] ran = {false};
        Includer.checkPrivacy(activity, new Runnable() {
            public void run() { ran[0] = true; }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Accepting while the box is unchecked must only show the age toast. It must not run the
        // callback, store acceptance or close the dialog.
        dialog.findViewById(R.id.btnAccept).performClick();
        assertEquals(activity.getString(R.string.not_confirmed_age), ShadowToast.getTextOfLatestToast());
        assertFalse(ran[0]);
        assertFalse(SharedPrefsUtils.hasAcceptedPrivacyPolicy(activity));
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btnOpenPolicy).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), started.getComponent().getClassName());

        ((CheckBox) dialog.findViewById(R.id.checkBoxConfirm)).setChecked(true);
        // Once the box is checked, the same button runs the callback, stores the acceptance and
        // dismisses the dialog.
        dialog.findViewById(R.id.btnAccept).performClick();
        assertTrue(ran[0]);
        assertTrue(SharedPrefsUtils.hasAcceptedPrivacyPolicy(activity));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void privacyDialogAcceptsWithoutCallback() {
        // A null callback must be tolerated; acceptance is still stored.
        Includer.checkPrivacy(activity, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkBoxConfirm)).setChecked(true);
        dialog.findViewById(R.id.btnAccept).performClick();
        assertTrue(SharedPrefsUtils.hasAcceptedPrivacyPolicy(activity));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aboutShowsNameVersionAndLinks() {
        Includer.showAbout(activity, "Credits: Tester", 15);
        TextView tv = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        String text = tv.getText().toString();
        // The header is the app name, then the version name 1.0 and the passed code 15 joined by
        // an underscore, and then a newline.
        assertTrue(text, text.startsWith(activity.getString(R.string.app_name) + " 1.0_15\n"));
        assertTrue(text, text.contains(GeneralUtils.getLinkToPrivacyPolicy()));
        assertTrue(text, text.endsWith("Credits: Tester"));
        // At least two URLSpans means the links are clickable spans, not just text that looks like
        // a link.
        assertTrue(((Spanned) tv.getText()).getSpans(0, text.length(), URLSpan.class).length >= 2);
    }

    @Test
    public void policyPageShowsThePageWhenOnline() {
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        // This relies on Robolectric's default connected network, so the web view loads the policy
        // link and the offline text stays gone.
        assertEquals(GeneralUtils.getLinkToPrivacyPolicy(), shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(View.GONE, policy.findViewById(R.id.tvNoInternet).getVisibility());
    }

    @Test
    public void policyPageShowsNoInternetTextWhenOffline() {
        // A null active network makes the activity treat the device as offline. It must then show
        // the notice and load nothing.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertEquals(View.VISIBLE, policy.findViewById(R.id.tvNoInternet).getVisibility());
        assertNull(shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
