/*
 * Home-screen widget provider that shows the free-memory percentage and runs a one-click clean
 * when tapped. A tap arrives in onReceive as the ACTION_CLICK broadcast. onReceive then sets the
 * static clicked flag, runs the clean and calls onUpdate directly, so onUpdate plays the animation
 * instead of writing the percentage. Most other broadcasts, such as the enabled one, schedule a
 * repeating alarm that starts OneClickWidgetSmallService. onDeleted cancels that alarm by
 * rebuilding the same PendingIntent.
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

public class OneClickWidgetSmall extends AppWidgetProvider {
    /**
     * Custom action set on the click intent built in onUpdate and matched in onReceive.
     */
    public static String ACTION_CLICK = "update";
    public static String ACTION_CONFIG_CHANGED = "configuration changed";
    /**
     * Shared static state: true only while onReceive handles a click, so the onUpdate call made
     * from there animates and skips the percentage text.
     */
    private static boolean clicked = false;

    public OneClickWidgetSmall() {
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent receivedIntent) {
        super.onReceive(context, receivedIntent);

        // Click path; super.onReceive above does nothing for this non-standard action.
        if (ACTION_CLICK.equals(receivedIntent.getAction())) {
            clicked = true;
            // Load settings
            AppSettings poSettings = new AppSettings();
            poSettings.loadSettings(context);

            CleanUtils.oneClickClean(context.getApplicationContext(), CleanUtils.SHOW_TOAST, poSettings.isUseWhitelistChecked());
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
            // The ids come from the extra that onUpdate put on the click intent. Calling onUpdate
            // directly rather than broadcasting keeps clicked true for that call.
            onUpdate(context, appWidgetManager, receivedIntent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));

        } else if (!AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(receivedIntent.getAction())
                && !AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(receivedIntent.getAction())
                && !AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(receivedIntent.getAction())) {
            // Schedule periodic widget updates through the service
            Intent intent = new Intent(context.getApplicationContext(), OneClickWidgetSmallService.class);
            // Request code 0 and the same explicit service intent are rebuilt in onDeleted, so
            // both produce a matching PendingIntent and the cancel there finds this alarm.
            PendingIntent pintent = PendingIntent.getService(context, 0, intent, 0);

            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // A trigger time of 0 on the elapsed-realtime clock is already past, so the first run
            // happens promptly. The period comes from the user's setting, and setting it again
            // with the same PendingIntent replaces the earlier alarm.
            alarm.setRepeating(AlarmManager.ELAPSED_REALTIME,
                    0,
                    getWidgetUpdateInterval(context),
                    pintent);
        }

        // Reset on every path so a later update broadcast shows the percentage again.
        clicked = false;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        RemoteViews remoteViews = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.widget_layout_small);

        if (clicked)
            animate(remoteViews, appWidgetManager, appWidgetIds, context);

        Intent clickIntent = new Intent(context, OneClickWidgetSmall.class);
        clickIntent.setAction(ACTION_CLICK);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // FLAG_UPDATE_CURRENT replaces the extras of the existing PendingIntent with request code
        // 123, so the click always carries the latest widget ids.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 123, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.liLaWidgetButtonSmall, pendingIntent);
        // While clicked, the animation drives the view, so the percentage is refreshed only on
        // plain updates.
        if (!clicked)
            remoteViews.setTextViewText(R.id.tvWidgetPercentageSmall, MemoryUtils.getFreeMemoryPercentage(context) + "%");
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    private void animate(final RemoteViews remoteViews, final AppWidgetManager appWidgetManager, final int[] appWidgetIds, final Context context) {

        BitmapAnimator.animate(remoteViews, appWidgetManager, appWidgetIds, context, 3);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context.getApplicationContext(), OneClickWidgetSmallService.class);
        PendingIntent pintent = PendingIntent.getService(context, 0, intent, 0);

        if (alarm != null)
            alarm.cancel(pintent);
    }

    /**
     * Maps the stored setting index 0–5 to milliseconds. Any other index keeps the 30-minute
     * default, and index 2 gives 15 * 60 * 1000 = 900000 ms. The largest product, 3600000, fits in
     * an int before widening to long.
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
