/*
 * Robolectric tests for the app manager screen in its three modes: plain, whitelist and privacy,
 * chosen by a boolean intent extra. setUp installs three fake packages whose APK files have set
 * sizes, times, system flags and permissions, and makes AsyncTasks run inline. start opens the
 * activity and idles the looper so loading finishes. group, check and view reach into the
 * adapter's rows and the layout. The tests cover listing, sorting, filtering, stopping,
 * uninstalling, whitelisting, suspicious apps, critical permissions and the battery entry.
 */
package com.elnevex.droid.optimizer.actions.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.dialog.DialogCriticalPermissions;
import com.elnevex.droid.optimizer.settings.AppSettings;
import com.elnevex.droid.optimizer.settings.Statistics;
import com.elnevex.droid.optimizer.settings.Tracking;
import com.elnevex.droid.optimizer.utils.ListUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {

	/**
	 * Their sizes of 3000, 9000 and 5000 bytes give the size order checked below.
	 */
	private static final String CAM = "test.camera", MAP = "test.maps", SYS = "test.system";
	private AppManagerActivity activity;

	@Before
	public void setUp() throws Exception {
		// Runs every AsyncTask body directly on the calling thread, so idling the looper is enough
		// to deliver loading results.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		install(CAM, "Camera Plus", 3000, 1000L, false, "android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.INTERNET");
		install(MAP, "Maps", 9000, 3000L, false, "android.permission.ACCESS_FINE_LOCATION");
		install(SYS, "System Thing", 5000, 2000L, true);
	}

	private void install(String pkg, String label, int size, long time, boolean system, String... perms) throws Exception {
		File apk = File.createTempFile(pkg, ".apk");
		// The APK is an empty file of the given length, which is all that size readings see.
		new RandomAccessFile(apk, "rw").setLength(size);
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "1.0";
		info.firstInstallTime = info.lastUpdateTime = time;
		// With no permissions the field stays null rather than holding an empty array.
		info.requestedPermissions = perms.length > 0 ? perms : null;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		// Both paths point at the temp file, so size reads find it whichever path the activity
		// uses.
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private void start(String extra) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppManagerActivity.class);
		if (extra != null) {
			// The extra's name selects the mode and is set to true; null starts the plain app
			// manager.
			intent.putExtra(extra, true);
		}
		activity = Robolectric.buildActivity(AppManagerActivity.class, intent).setup().get();
		// Half a second of looper time lets loading finish and the list fill.
		idle(500);
	}

	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private List<String> shown() {
		List<String> packages = new ArrayList<String>();
		for (AppManagerRow row : activity.listAdapter.getItems()) {
			packages.add(row.getPackageName());
		}
		return packages;
	}

	private View group(String pkg) {
		// Builds a new row view for the package's current list position, so it reflects the
		// adapter's state at the time of the call.
		return activity.listAdapter.getGroupView(shown().indexOf(pkg), false, null, view(R.id.appList, ViewGroup.class));
	}

	private <T extends View> T view(int id, Class<T> type) {
		return type.cast(activity.findViewById(id));
	}

	/**
	 * The button tests that follow rely on this tick reaching the activity, which enables the stop
	 * and delete buttons.
	 */
	private void check(String pkg) {
		((CheckBox) group(pkg).findViewById(R.id.chkbox)).setChecked(true);
	}

	@Test
	public void listsInstalledAppsWithNameSizeAndIcon() {
		start(null);
		View row = group(CAM);
		assertEquals("Camera Plus", ((TextView) row.findViewById(R.id.tvAppName)).getText().toString());
		// 3000 / 1024 ≈ 2.93, so the size is shown in units of 1024 bytes on the line after the
		// package name.
		assertTrue(((TextView) row.findViewById(R.id.tvPackageInfos)).getText().toString().startsWith(CAM + "\n2.93 "));
		assertNotNull(((ImageView) row.findViewById(R.id.ivAppLauncherIcon)).getDrawable());
		long ownApk = new File(activity.getApplicationInfo().publicSourceDir).length();
		// The installed total counts this app's own APK as well as the three fakes.
		assertEquals(3000 + 9000 + 5000 + ownApk, new Statistics(activity).getAppsInstalledSize());
	}

	@Test
	public void spinnersSortAndFilterTheList() {
		start(null);
		// filter 1 (non-system) is the start choice
		assertFalse(shown().contains(SYS));
		view(R.id.spinnerFilter, Spinner.class).setSelection(0);
		// Sort choice 1 orders by size, largest first: Maps 9000, System Thing 5000, Camera Plus
		// 3000.
		view(R.id.spinnerSortBy, Spinner.class).setSelection(1);
		idle(100);
		List<String> bySize = shown();
		assertTrue(bySize.indexOf(MAP) < bySize.indexOf(SYS) && bySize.indexOf(SYS) < bySize.indexOf(CAM));
		// Filter choice 7 matches none of the three apps, so the empty-list text appears.
		view(R.id.spinnerFilter, Spinner.class).setSelection(7);
		idle(100);
		TextView tvEmptyList = view(R.id.tvEmptyList, TextView.class);
		assertEquals(View.VISIBLE, tvEmptyList.getVisibility());
		assertEquals(activity.getString(R.string.empty_list), tvEmptyList.getText().toString());
	}

	@Test
	public void checkedAppsAreStoppedAndRecorded() {
		start(null);
		// Stop and delete stay disabled until at least one app is checked.
		assertFalse(view(R.id.btnStopAll, View.class).isEnabled());
		check(CAM);
		assertTrue(view(R.id.btnStopAll, View.class).isEnabled());
		assertTrue(view(R.id.btnDeleteAll, View.class).isEnabled());
		view(R.id.btnStopAll, View.class).performClick();
		assertEquals(activity.getString(R.string.sent_stop_command), ShadowToast.getTextOfLatestToast());
		// The stop is recorded in the tracking list under the package name.
		assertTrue(Tracking.getStoppedAppsList(activity).containsKey(CAM));
	}

	@Test
	public void uninstallOpensSystemDialogAndRecordsGoneApps() {
		start(null);
		check(MAP);
		view(R.id.btnDeleteAll, View.class).performClick();
		Intent uninstall = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:" + MAP, uninstall.getDataString());
		// Removing the package acts out a confirmed uninstall; ten seconds of looper time let the
		// activity find it gone and record it.
		shadowOf(activity.getPackageManager()).removePackage(MAP);
		idle(10000);
		assertTrue(AppSettings.getDeletedAppsList(activity).contains(MAP));
	}

	@Test
	public void detailsPanelAddsAndRemovesWhitelistEntry() {
		start(null);
		int position = shown().indexOf(CAM);
		// The child view is the expanded details panel below the row.
		View details = activity.listAdapter.getChildView(position, 0, true, null, view(R.id.appList, ViewGroup.class));
		TextView tvAddToWhitelist = (TextView) details.findViewById(R.id.tvAddToWhitelist);
		tvAddToWhitelist.performClick();
		assertTrue(AppSettings.getWhiteList(activity, false).contains(CAM));
		assertEquals(View.VISIBLE, group(CAM).findViewById(R.id.ivOnWhitelist).getVisibility());
		// A second tap removes the entry again and sets the label back to the add text.
		tvAddToWhitelist.performClick();
		assertFalse(AppSettings.getWhiteList(activity, false).contains(CAM));
		assertEquals(activity.getString(R.string.add_to_whitelist), tvAddToWhitelist.getText().toString());
	}

	@Test
	public void whitelistModeAddsCheckedAppsAndEndsWithIt() {
		start("whitelist");
		assertEquals(activity.getString(R.string.whitelist), view(R.id.tvTitle, TextView.class).getText().toString());
		assertEquals(activity.getString(R.string.add_to_whitelist), view(R.id.tvDeleteAll, TextView.class).getText().toString());
		check(CAM);
		check(MAP);
		view(R.id.btnDeleteAll, View.class).performClick();
		// In whitelist mode the delete button starts no uninstall; it writes the checked apps to
		// the whitelist.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(AppSettings.getWhiteList(activity, false).containsAll(Arrays.asList(CAM, MAP)));
		// a plain start afterwards is the app manager again: its button uninstalls
		start(null);
		check(CAM);
		view(R.id.btnDeleteAll, View.class).performClick();
		assertEquals(Intent.ACTION_DELETE, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void privacyModeCountsSuspiciousAppsAndSavesNotSuspicious() {
		start("privacy");
		TextView tvTitle = view(R.id.tvTitle, TextView.class);
		// Two suspicious apps are counted, the two that ask for permissions, and Camera Plus,
		// which asks for three, heads the list.
		assertEquals(activity.getString(R.string.suspicious_apps_found, 2), tvTitle.getText().toString());
		assertEquals(CAM, shown().get(0));
		check(MAP);
		view(R.id.btnNotSuspiciousApp, View.class).performClick();
		idle(300);
		assertTrue(AppSettings.getNotSuspiciousList(activity).contains(MAP));
		// Marking Maps as not suspicious lowers the count to one.
		assertEquals(activity.getString(R.string.suspicious_apps_found, 1), tvTitle.getText().toString());
	}

	@Test
	public void permissionSortScoresEachRowByItsOwnPermissions() throws Exception {
		// the Maps row was read before an update made the app ask for three more permissions
		AppManagerRow maps = new AppManagerRow("Maps", MAP);
		maps.setRequestedPermissions(new String[] {"android.permission.INTERNET"});
		install(MAP, "Maps", 9000, 3000L, false, "android.permission.INTERNET", "android.permission.VIBRATE", "android.permission.NFC", "android.permission.WAKE_LOCK");
		// Sort choice 4 is the permission sort; the system app is installed without permissions.
		List<AppManagerRow> sorted = ListUtils.sortBy(Arrays.asList(new AppManagerRow("System Thing", SYS), maps), 4, RuntimeEnvironment.getApplication());
		assertEquals(MAP, sorted.get(0).getPackageName());
	}

	@Test
	public void tapOnCriticalPermissionsOpensDialog() {
		start("privacy");
		View criticalPermissions = group(CAM).findViewById(R.id.reLa);
		assertEquals(View.VISIBLE, criticalPermissions.getVisibility());
		criticalPermissions.performClick();
		DialogCriticalPermissions dialog = (DialogCriticalPermissions) ShadowDialog.getLatestDialog();
		assertEquals("Camera Plus", ((TextView) dialog.findViewById(R.id.tvAppName)).getText().toString());
		// Only camera and audio recording are listed, with the android.permission prefix cut off;
		// INTERNET does not appear.
		assertEquals("CAMERA\nRECORD_AUDIO", ((TextView) dialog.findViewById(R.id.tvPermissions)).getText().toString());
		assertNotNull(((ImageView) dialog.findViewById(R.id.ivAppIcon)).getDrawable());
	}

	@Test
	public void batteryUsageEntryOpensBatteryScreen() {
		Intent battery = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.android.settings";
		info.activityInfo.name = "Battery";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(battery, info);
		start(null);
		// Sort choice 5 opens the battery screen instead of sorting the list.
		view(R.id.spinnerSortBy, Spinner.class).setSelection(5);
		idle(100);
		assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(activity).getNextStartedActivity().getAction());
		// After the launch, the spinner is set back to its first choice.
		assertEquals(0, view(R.id.spinnerSortBy, Spinner.class).getSelectedItemPosition());
	}
}
