/*
 * Static entry points to shared dialogs. showAbout forwards to DialogAbout. checkPrivacy runs the
 * given callback at once when the privacy policy has already been accepted. Otherwise it shows a
 * privacy dialog that is handed the same callback.
 */
package com.elnevex.general.Components;

import android.content.Context;

import com.elnevex.general.Components.Dialog.DialogAbout;
import com.elnevex.general.Components.Privacy.DialogPrivacy;
import com.elnevex.general.Components.Utils.SharedPrefsUtils;

public class Includer {

    public static void showAbout(Context poContext, String furtherCredits, int versionCode) {
        DialogAbout.createAboutDialog(poContext, furtherCredits, versionCode);
    }

    public static void checkPrivacy(Context context, Runnable onAcceptCallbackRunnable) {
        // The acceptance flag is read from shared preferences. A null callback is allowed and
        // simply skipped.
        if (SharedPrefsUtils.hasAcceptedPrivacyPolicy(context)) {
            if (onAcceptCallbackRunnable != null) {
                onAcceptCallbackRunnable.run();
            }
        } else {
            // show the dialog now!
            DialogPrivacy dialogPrivacy = new DialogPrivacy(context);
            // The callback is passed to the dialog set-up before show, so it is available when the
            // dialog is displayed.
            dialogPrivacy.setUpDialog(onAcceptCallbackRunnable);
            dialogPrivacy.show();
        }
    }
}
