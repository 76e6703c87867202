package com.elnevex.general.Components.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.elnevex.droid.optimizer.dialog.DialogAlert;
import com.elnevex.general.Components.Utils.GeneralUtils;
import com.elnevex.general.R;

import java.util.Calendar;

/**
 * Dialog for application info.
 */
public class DialogAbout {

    /**
     * Creates and shows the about dialog.
     *
     * @param context       the context
     * @param furtherCredits additional copyright info
     * @param versionCode       the version code shown after the version name
     * @return always false
     */
    public static boolean createAboutDialog(Context context, final String furtherCredits, int versionCode) {

        AlertDialog.Builder pobAbout = DialogAlert.getAlertDialogBuilder(context,
                context.getString(R.string.about), "");

        pobAbout.setIcon(GeneralUtils.getApplicationIconResId(context));

        String appName = GeneralUtils.getApplicationName(context);
        String appVersionName = DialogAbout.getVersion(context);

        int year = Calendar.getInstance().get(Calendar.YEAR);

        // The version appears as name, underscore, code, for example a version name of 2.1 and
        // code 40 shows as "2.1_40".
        SpannableString message = new SpannableString(
                appName + " " + appVersionName + "_" + versionCode + "\n"
                        + "Copyright" + " \u00A9 1999-" + year + "\n"
                        + "Example Software Ltd. \nAll rights reserved\n"
                        + "https://www.vendor.example\n\n"
                        + context.getString(R.string.privacy_policy) +
                        "\n" + GeneralUtils.getLinkToPrivacyPolicy() + "\n\n" + furtherCredits);

        TextView view = new TextView(context);
        // 24 dp converted to pixels for the current density; it is applied only as left padding.
        final int padd = (int) GeneralUtils.getDpSize(context, 24);
        // Must run on the spannable before setText so the URL spans are part of the displayed
        // text.
        Linkify.addLinks(message, Linkify.WEB_URLS);
        view.setPadding(padd, 0, 0, 0);
        view.setText(message);
        // Without this movement method the link spans would render but not react to taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        pobAbout.setView(view);

        pobAbout.setPositiveButton(R.string.button_close, (dialog, id) -> dialog.cancel());

        pobAbout.show();
        return false;
    }

    /**
     * Asks the package manager for this app's own package with no extra flags and returns its
     * versionName.
     */
    private static String getVersion(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionName;
    }
}
