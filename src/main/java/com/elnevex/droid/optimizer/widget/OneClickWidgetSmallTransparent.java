/*
 * Transparent variant of the small one-click widget, built on widget_layout_small_transparent but
 * reusing the small layout's view ids. It shows free memory as a percentage and cleans memory on
 * tap. The click is handled in onReceive, which sets the static clicked flag, cleans and calls
 * onUpdate directly so the animation runs. Other broadcasts, apart from update, deleted and
 * disabled, schedule a repeating alarm that starts OneClickWidgetSmallTransparentService.
 * onDeleted cancels that alarm.
 */
package com.elnevex.droid.optimizer.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.settings.AppSettings;
import com.elnevex.droid.optimizer.utils.CleanUtils;
import com.elnevex.droid.optimizer.utils.MemoryUtils;

public class OneClickWidgetSmallTransparent extends AppWidgetProvider {
    /**
     * Action string carried by the explicit click intent to this provider; onReceive matches it to
     * detect a tap.
     */
    public static String ACTION_CLICK = "update";
    public static String ACTION_CONFIG_CHANGED = "configuration changed";
    /**
     * True only during click handling, so the direct onUpdate call animates instead of setting the
     * text.
     */
    private static boolean clicked = false;

    public OneClickWidgetSmallTransparent() {
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent receivedIntent) {
        super.onReceive(context, receivedIntent);

        if (ACTION_CLICK.equals(receivedIntent.getAction())) {
            clicked = true;
            // Load settings
            AppSettings poSettings = new AppSettings();
            poSettings.loadSettings(context);

            CleanUtils.oneClickClean(context.getApplicationContext(), CleanUtils.SHOW_TOAST, poSettings.isUseWhitelistChecked());
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
            // Direct call with ids taken from the click intent's extra, made while clicked is
            // still true.
            onUpdate(context, appWidgetManager, receivedIntent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));

        } else if (!AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(receivedIntent.getAction())
                && !AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(receivedIntent.getAction())
                && !AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(receivedIntent.getAction())) {
            // Schedule periodic widget updates through the service
            Intent intent = new Intent(context.getApplicationContext(), OneClickWidgetSmallTransparentService.class);
            // Built identically in onDeleted (same service class, request code 0) so the cancel
            // there matches this PendingIntent.
            PendingIntent pintent = PendingIntent.getService(context, 0, intent, 0);

            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // The trigger at elapsed time 0 is already past, so the service starts promptly and
            // then repeats at the configured interval. Rescheduling with the same PendingIntent
            // replaces the earlier alarm.
            alarm.setRepeating(AlarmManager.ELAPSED_REALTIME,
                    0,
                    getWidgetUpdateInterval(context),
                    pintent);
        }

        // Cleared after either path so regular updates write the percentage.
        clicked = false;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        RemoteViews remoteViews = new RemoteViews(context.getApplicationContext().getPackageName(),
                R.layout.widget_layout_small_transparent);

        if (clicked)
            animate(remoteViews, appWidgetManager, appWidgetIds, context);

        Intent clickIntent = new Intent(context, OneClickWidgetSmallTransparent.class);
        clickIntent.setAction(ACTION_CLICK);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // Request code 123 with FLAG_UPDATE_CURRENT overwrites the stored extras, keeping the
        // widget id list current.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 123, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.liLaWidgetButtonSmall, pendingIntent);
        // Skipped during a click, leaving the view to the animation.
        if (!clicked)
            remoteViews.setTextViewText(R.id.tvWidgetPercentageSmall, MemoryUtils.getFreeMemoryPercentage(context) + "%");
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    private void animate(final RemoteViews remoteViews, final AppWidgetManager appWidgetManager, final int[] appWidgetIds,
            final Context context) {

        BitmapAnimator.animate(remoteViews, appWidgetManager, appWidgetIds, context, 3);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context.getApplicationContext(), OneClickWidgetSmallTransparentService.class);
        PendingIntent pintent = PendingIntent.getService(context, 0, intent, 0);

        if (alarm != null)
            alarm.cancel(pintent);
    }

    /**
     * Turns the settings index into an alarm period. For example, 0 gives 60000 ms and 5 gives
     * 3600000 ms, while an unlisted index falls back to 30 minutes.
     */
    public long getWidgetUpdateInterval(Context context) {
        long nUpdateInterval = 30 * 60 * 1000; // 30 minutes

        AppSettings poSettings = new AppSettings();
        poSettings.loadSettings(context);

        switch (poSettings.getWidgetUpdateInterval()) {
            case 0:
                nUpdateInterval = 1 * 60 * 1000; // 1 minute
                break;
            case 1:
                nUpdateInterval = 5 * 60 * 1000; // 5 minutes
                break;
            case 2:
                nUpdateInterval = 15 * 60 * 1000; // 15 minutes
                break;
            case 3:
                nUpdateInterval = 30 * 60 * 1000; // 30 minutes
                break;
            case 4:
                nUpdateInterval = 45 * 60 * 1000; // 45 minutes
                break;
            case 5:
                nUpdateInterval = 60 * 60 * 1000; // 60 minutes
                break;
        }

        return nUpdateInterval;
    }
}
