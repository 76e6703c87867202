/*
 * Shows a platform alert explaining a needed permission, with the text chosen by the permission
 * kind. For the usage-stats kind, cancelling the dialog sends the user to the system usage-access
 * settings. The close button calls cancel rather than dismiss, so it triggers that redirect just
 * as the back key does.
 */
package com.elnevex.droid.optimizer.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.utils.VersionUtils;

public class DialogPermissionNeeded {

    /**
     * These are the kinds that createPermissionNeededDialog accepts. SCHEDULER_PERMISSION has
     * neither a text case nor a redirect, so it shows an empty message and just closes.
     */
    public static final int USAGE_STATS_PERMISSION = 0;
    public static final int SCHEDULER_PERMISSION = 1;
    public static final int ALL_PERMISSION = 2;

    /**
     * Creates alert dialog with permission details.
     *
     * @param context
     * @return
     */
    public static boolean createPermissionNeededDialog(final Context context, final int PERMISSION_KIND) {
                // Set the title and the message.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setIcon(VersionUtils.getAppDrawableResID(VersionUtils.getCurrentVersion(context)));
        alertDialogBuilder.setTitle(R.string.permissions);
        alertDialogBuilder.setInverseBackgroundForced(true);
        // Starts empty, so a kind with no matching case, such as SCHEDULER_PERMISSION or an
        // unknown value, still gets an empty body rather than null.
        SpannableString about = new SpannableString("");
        switch(PERMISSION_KIND){
            case USAGE_STATS_PERMISSION:
                about = new SpannableString(context.getString(R.string.get_permission_usage));
                break;
            case ALL_PERMISSION:
                about = new SpannableString(context.getString(R.string.get_permission_all));
                break;
        }

        TextView text = new TextView(context);
        // These are raw pixels, not dp, so the padding looks smaller on denser screens.
        text.setPadding(20, 20, 20, 20);
        text.setText(about);

        // Lets any link spans already in the string resource react to taps; no Linkify runs here.
        text.setMovementMethod(LinkMovementMethod.getInstance());

        alertDialogBuilder.setView(text);

        // Set the close button.
        alertDialogBuilder.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Only USAGE_STATS_PERMISSION leads anywhere; ALL_PERMISSION simply closes.
                switch(PERMISSION_KIND) {
                    case USAGE_STATS_PERMISSION:
                        Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        context.startActivity(intent);
                        break;

                }
            }
        });
        alertDialogBuilder.show();

        // The result is always false; the dialog is already showing at this point.
        return false;
    }

}
