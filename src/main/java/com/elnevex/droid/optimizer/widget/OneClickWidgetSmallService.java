/*
 * Turns each start into a refresh of every placed OneClickWidgetSmall. It looks up all their IDs,
 * broadcasts one update carrying them to the provider, and stops itself for that start.
 */
package com.elnevex.droid.optimizer.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the repeating alarm of OneClickWidgetSmall. Each start broadcasts an
 * update for every placed instance of that widget.
 */
public class OneClickWidgetSmallService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; the service works only through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        ComponentName thisWidget = new ComponentName(getApplicationContext(), OneClickWidgetSmall.class);
        // Gives an empty array when no widget is placed; the broadcast still goes out, carrying no
        // IDs.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        Intent updateIntent = new Intent(this, OneClickWidgetSmall.class);
        // The base AppWidgetProvider turns this action into an onUpdate call for the listed IDs.
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
        getApplicationContext().sendBroadcast(updateIntent);
        // Stopping with the start ID ends the service only if no later start has arrived in the
        // meantime, so a start that overlaps this one is not cut off.
        stopSelf(startId);

        return super.onStartCommand(intent, flags, startId);
    }

}
