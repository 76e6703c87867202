/*
 * Short-lived service that the alarm starts to refresh every transparent widget instance. Each
 * start looks up all widget ids registered for OneClickWidgetSmallTransparent and broadcasts
 * ACTION_APPWIDGET_UPDATE with them. The provider's base class routes that broadcast to its
 * onUpdate. The service then stops itself.
 */
package com.elnevex.droid.optimizer.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class OneClickWidgetSmallTransparentService extends Service {

    private final IBinder serviceBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public OneClickWidgetSmallTransparentService getService() {
            return OneClickWidgetSmallTransparentService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; it is used only through start requests.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        ComponentName thisWidget = new ComponentName(getApplicationContext(), OneClickWidgetSmallTransparent.class);
        // Collects every placed instance so a single broadcast refreshes them all.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        Intent updateIntent = new Intent(this, OneClickWidgetSmallTransparent.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
        getApplicationContext().sendBroadcast(updateIntent);
        // Stops only for this startId, so a newer start request is not cut short.
        stopSelf(startId);

        return super.onStartCommand(intent, flags, startId);
    }

}
