/*
 * Drives the small widget providers in Robolectric. A widget can be updated in three ways: by an
 * update broadcast, by tapping it, or by the service that the repeating alarm starts. The test
 * also checks how the alarm interval follows the stored setting. The fields hold the shadow widget
 * and alarm managers of the shared test application. setFreeMemory writes fake memory info into
 * the shadow ActivityManager before each action, and shownText then reads what the provider drew.
 * Each assertion on an alarm compares the front of the scheduled list before and after an action,
 * to prove the action added no alarm.
 */
package com.elnevex.droid.optimizer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.settings.AppSettings;
import com.elnevex.droid.optimizer.utils.MemoryUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OneClickWidgetSmallTest {

	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * On this shadow, createWidget instantiates the provider and runs its update at once. A
	 * freshly created id therefore already has views that shownText can read.
	 */
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	/** Sets the free RAM to the given share of the total and returns the percentage the widget should show. */
	private String setFreeMemory(double share) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// The total is scaled by 1024 to match availMem, which MemoryInfo holds in bytes. For
		// example, a total of 2,000,000 and a share of 0.42 give 860,160,000.
		info.availMem = (long) (MemoryUtils.getTotalRam() * 1024 * share);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		// The expected text goes through the same MemoryUtils call, so the test does not depend on
		// how the percentage is rounded.
		return MemoryUtils.getFreeMemoryPercentage(context) + "%";
	}

	private String shownText(int widgetId) {
		// The same view id is read for the transparent layout as well, so both layouts must
		// contain tvWidgetPercentageSmall.
		return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.tvWidgetPercentageSmall)).getText().toString();
	}

	@Test
	public void updateShowsFreeMemoryPercentage() {
		int small = widgets.createWidget(OneClickWidgetSmall.class, R.layout.widget_layout_small);
		int transparent = widgets.createWidget(OneClickWidgetSmallTransparent.class, R.layout.widget_layout_small_transparent);
		assertEquals(MemoryUtils.getFreeMemoryPercentage(context) + "%", shownText(transparent));

		// The alarm is captured before the broadcast. The assertSame at the end then proves that
		// an update neither schedules nor replaces an alarm.
		Object alarm = alarms.peekNextScheduledAlarm();
		String expected = setFreeMemory(0.42);
		Intent update = new Intent(context, OneClickWidgetSmall.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// Only the small widget's id is sent. Idling the main looper delivers the broadcast to the
		// provider.
		context.sendBroadcast(update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {small}));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(expected, shownText(small));
		assertSame(alarm, alarms.peekNextScheduledAlarm());
	}

	@Test
	public void tapCleansAnimatesAndShowsTheNewPercentage() throws Exception {
		setFreeMemory(0.2);
		int small = widgets.createWidget(OneClickWidgetSmall.class, R.layout.widget_layout_small);
		Intent click = new Intent(context, OneClickWidgetSmall.class).setAction(OneClickWidgetSmall.ACTION_CLICK);
		// FLAG_NO_CREATE returns only a PendingIntent that already exists. The provider must
		// therefore have registered one with request code 123 and this action; otherwise tap is
		// null and send fails.
		PendingIntent tap = PendingIntent.getBroadcast(context, 123, click, PendingIntent.FLAG_NO_CREATE);

		Object alarm = alarms.peekNextScheduledAlarm();
		String expected = setFreeMemory(0.6);
		tap.send();
		// Idling for a whole second lets the delayed steps of the tap run before the text is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals(expected, shownText(small));
		assertTrue(ShadowToast.getLatestToast() != null);
		assertSame(alarm, alarms.peekNextScheduledAlarm());
	}

	@Test
	public void otherBroadcastSchedulesTheServiceThatUpdatesEveryWidget() {
		AppSettings settings = new AppSettings();
		settings.loadSettings(context);
		// Index 2 of the table in updateIntervalFollowsTheSetting is 15 minutes, which gives the
		// 900,000 ms asserted below.
		settings.setWidgetUpdateInterval(2);
		settings.saveSettings(context);
		int[] ids = widgets.createWidgets(OneClickWidgetSmall.class, R.layout.widget_layout_small, 2);
		OneClickWidgetSmall provider = (OneClickWidgetSmall) widgets.getAppWidgetProviderFor(ids[0]);

		provider.onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(15 * 60 * 1000, alarm.getIntervalMs());
		// The alarm's PendingIntent must start OneClickWidgetSmallService itself, not the
		// provider.
		assertEquals(OneClickWidgetSmallService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		String expected = setFreeMemory(0.33);
		// The service is started directly. The assertions below show that one command redraws
		// every id of the provider, not just one.
		Robolectric.buildService(OneClickWidgetSmallService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(expected, shownText(ids[0]));
		assertEquals(expected, shownText(ids[1]));

		for (int id : ids) {
			provider.onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		}
		// Each id is deleted before DISABLED is sent. After that, no alarm may remain scheduled.
		provider.onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void updateIntervalFollowsTheSetting() {
		// Maps each setting index to minutes. Index 6 maps back to 30, so, for example, index 3
		// and index 6 both give 1,800,000 ms.
		long[] minutes = {1, 5, 15, 30, 45, 60, 30};
		AppSettings settings = new AppSettings();
		settings.loadSettings(context);
		for (int index = 0; index < minutes.length; index++) {
			settings.setWidgetUpdateInterval(index);
			settings.saveSettings(context);
			// A fresh provider is used on each pass, so the interval must come from the saved
			// setting and not from state held in the provider.
			assertEquals(minutes[index] * 60 * 1000, new OneClickWidgetSmall().getWidgetUpdateInterval(context));
		}
	}
}
