/*
 * Tests the junk finder screen against fake external storage that holds sized files in typical
 * places, plus one installed user package. setUp runs async tasks inline and mounts storage, then
 * creates the files, then builds the activity, so the first search sees all of them. A search is
 * started with the find button, and the main looper is idled so results reach the expandable list.
 * In every test group 0 is app junk, 1 temporary and log files, 2 apk files and 3 big files.
 * Helpers read groups and rows straight from the list's adapter and compare file names as sorted
 * sets, so list order never matters.
 */
package com.elnevex.droid.optimizer.actions.junkfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.settings.AppSettings;
import com.elnevex.droid.optimizer.settings.Statistics;
import com.elnevex.droid.optimizer.utils.MemoryUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class JunkFinderActivityTest {

	/**
	 * 1,048,576 bytes; the big-file limit in filterRules is 3 MB.
	 */
	private static final int MB = 1024 * 1024;

	private File ext;
	/**
	 * Where each lands: appFile in group 0 (inside the installed package's cache), tmp and log in
	 * group 1, apk in group 2, big in group 3, pic in group 3 only while pictures are shown, and
	 * txt in no group.
	 */
	private File appFile, tmp, log, apk, big, pic, txt;
	private ActivityController<JunkFinderActivity> controller;
	private JunkFinderActivity activity;

	@Before
	public void setUp() throws IOException {
		// Runs AsyncTask background work on the calling thread, so a search finishes inside the
		// click and only its posted UI updates wait for the looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ext = Environment.getExternalStorageDirectory();
		// Installed before the activity is built, so app junk can be matched to this package.
		install("com.example.game", 0);
		appFile = file("Android/data/com.example.game/cache/c1.dat", 2048);
		tmp = file("Download/x.tmp", 1024);
		log = file("logs/y.log", 10);
		apk = file("Download/old.apk", 100);
		big = file("Movies/big.bin", 4 * MB);
		pic = file("DCIM/pic.jpg", 4 * MB);
		txt = file("Download/small.txt", 10);
		// Built last so the activity starts with the files and package already in place.
		controller = Robolectric.buildActivity(JunkFinderActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void searchGroupsTheJunkAndShowsCountsAndSizes() {
		search();
		JunkGroup appJunk = group(0);
		assertEquals(1, appJunk.getAlJunkGroup().size());
		// "Game" is the label install gives every fake package.
		assertEquals("Game", appJunk.getAlJunkGroup().get(0).getName());
		assertEquals(names(appFile), names(appJunk.getAlJunkGroup().get(0).getAlJunkItems()));
		assertEquals(names(tmp, log), names(group(1).getAlJunkItems()));
		assertEquals(names(apk), names(group(2).getAlJunkItems()));
		assertEquals(names(big), names(group(3).getAlJunkItems()));

		View row = adapter().getGroupView(1, false, null, list());
		assertEquals("2 files", text(row, R.id.tvGroupInfos));
		// 1034 bytes is tmp (1024) plus log (10), the two files of group 1.
		assertEquals(MemoryUtils.formatSizeToString(1034L), text(row, R.id.tvGroupMbInfo));

		((CheckBox) activity.findViewById(R.id.cbShowPictures)).setChecked(true);
		// Ticking the box refilters group 3 to add pic without a new search.
		assertEquals(names(big, pic), names(group(3).getAlJunkItems()));
	}

	@Test
	public void deleteRemovesExactlyTheCheckedFilesAfterAskingForPictures() {
		// Baseline, because the statistic is compared after the activity is destroyed.
		long mbBefore = new Statistics(activity).getDeletedFilesMB();
		search();
		((CheckBox) activity.findViewById(R.id.cbShowPictures)).setChecked(true);
		check(3, big);
		check(3, pic);
		check(1, tmp);
		// the app's group in the nested app junk list
		CustExpListview appJunk = (CustExpListview) adapter().getChildView(0, 0, true, null, list());
		((CheckBox) appJunk.getExpandableListAdapter().getGroupView(0, false, null, appJunk).findViewById(
				R.id.chkboxGroup)).setChecked(true);
		idle();
		// Checked size is big 4 MB + pic 4 MB + tmp 1024 + appFile 2048 = 8 MB + 3072 bytes.
		assertEquals(activity.getString(R.string.junk_checked_size) + ": "
				+ MemoryUtils.formatSizeToString(8L * MB + 3072), text(activity.getWindow().getDecorView(), R.id.tvCheckedMB));

		activity.findViewById(R.id.btnDeleteCheckedFiles).performClick();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		// A picture among the checked files brings up a warning first, and nothing is deleted
		// until it is confirmed.
		assertEquals(activity.getString(R.string.delete_critical_files), shadowOf(warning).getMessage());
		assertTrue(pic.exists());
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertFalse(big.exists() || pic.exists() || tmp.exists() || appFile.exists());
		// Unchecked junk and non-junk files must survive the delete.
		assertTrue(log.exists() && apk.exists() && txt.exists());
		// The summary shows the four deleted files and their 8 MB + 3072 bytes.
		assertTrue(text(activity.getWindow().getDecorView(), R.id.tvDeletedMB).endsWith(": 4 ("
				+ MemoryUtils.formatSizeToString(8L * MB + 3072) + ")"));
		assertEquals(names(), names(group(3).getAlJunkItems()));

		controller.pause().stop().destroy();
		// The statistic is saved during teardown; the extra 3072 bytes do not add a whole
		// megabyte, so the total rises by exactly 8.
		assertEquals(mbBefore + 8, new Statistics(activity).getDeletedFilesMB());
	}

	@Test
	public void whitelistedFilesLeaveTheListsUnlessShown() {
		search();
		check(3, big);
		// The button whitelists the checked file's path and removes the file from the lists.
		activity.findViewById(R.id.btnAddtoJunkWhitelist).performClick();
		assertTrue(AppSettings.getJunkWhitelist(activity).contains(big.getPath()));
		assertEquals(names(), names(group(3).getAlJunkItems()));

		((CheckBox) activity.findViewById(R.id.cbShowWhitelist)).setChecked(true);
		assertEquals(names(big), names(group(3).getAlJunkItems()));
	}

	@Test
	public void popUpOpensAndDeletesItsItem() {
		search();
		// In the long-press menu, item 0 opens the file with ACTION_VIEW and item 2 deletes it and
		// drops it from its group.
		row(2, apk).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertTrue(open.getData().toString().endsWith("/old.apk"));

		row(2, apk).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertFalse(apk.exists());
		assertEquals(names(), names(group(2).getAlJunkItems()));
	}

	@Test
	public void helpButtonShowsTheWarning() {
		activity.findViewById(R.id.btnJunkFinderHelp).performClick();
		assertEquals(activity.getString(R.string.junk_finder_warning),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void filterRules() throws IOException {
		// A system package, which filterApps must drop.
		install("com.android.sys", ApplicationInfo.FLAG_SYSTEM);
		// thumb sits in a thumbnails folder, and upperLog tests an upper-case extension.
		File thumb = file("DCIM/.thumbnails/t1", 10), upperLog = file("a.LOG", 10);
		File song = file("Music/s.MP3", 5 * MB), video = file("Movies/v.mp4", 5 * MB);
		// exact is exactly at the size limit; leftover belongs to a package that is not installed.
		File exact = file("e.bin", 3 * MB), leftover = file("Android/data/com.gone.app/f", 10);
		ArrayList<JunkItem> items = new ArrayList<JunkItem>();
		for (File f : Arrays.asList(thumb, upperLog, song, video, exact, leftover, appFile, big, apk, txt))
			items.add(new JunkItem(f, null));
		HashSet<String> whitelist = new HashSet<String>(Arrays.asList(big.getPath(), appFile.getPath()));

		// more junk: temporary, log and thumbnail files; old apks
		assertEquals(names(thumb, upperLog), names(JunkFinderUtils.filterFiles(1, items)));
		assertEquals(names(apk), names(JunkFinderUtils.filterFiles(2, items)));
		// big files: over the size, media only when asked, whitelisted only when shown
		assertEquals(names(), names(JunkFinderUtils.filterFiles(activity, items, 3 * MB, false, false, false, false,
				whitelist)));
		// With the first, third and fourth flags on, both media files and the whitelisted big
		// pass, while exact still does not.
		assertEquals(names(song, video, big), names(JunkFinderUtils.filterFiles(activity, items, 3 * MB, true, false,
				true, true, whitelist)));
		// app junk: installed apps only, whitelisted only when shown
		assertEquals(0, JunkFinderUtils.filterFilesGroup(activity, 0, items, false, whitelist).size());
		assertEquals(names(appFile), names(JunkFinderUtils.filterFilesGroup(activity, 0, items, true, whitelist)
				.get(0).getAlJunkItems()));
		// the user's apps only; media by extension
		TreeSet<String> userApps = new TreeSet<String>();
		// filterApps keeps user apps only, so the package installed with FLAG_SYSTEM drops out.
		for (PackageInfo app : JunkFinderUtils.filterApps(activity.getPackageManager().getInstalledPackages(0)))
			userApps.add(app.packageName);
		assertTrue(userApps.contains("com.example.game") && !userApps.contains("com.android.sys"));
		// Media checks ignore case and look only at the final extension.
		assertTrue(JunkFinderUtils.isPictureFile("a.JPG") && JunkFinderUtils.isVideoFile("a.3gp")
				&& !JunkFinderUtils.isAudioFile("a.mp3.txt"));
	}

	private void search() {
		activity.findViewById(R.id.btnFindJunkFiles).performClick();
		idle();
	}

	/**
	 * Finds the item by path and ticks the box in a freshly built child view, which is not
	 * attached to the list; the box's listener has to mark the item.
	 */
	private void check(int groupPosition, File file) {
		ArrayList<JunkItem> items = group(groupPosition).getAlJunkItems();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getLocation().equals(file.getPath()))
				((CheckBox) adapter().getChildView(groupPosition, i, false, null, list()).findViewById(R.id.chkboxFile))
						.setChecked(true);
		}
		idle();
	}

	/** the row of the file in the expanded group, as the list shows it */
	private View row(int groupPosition, File file) {
		list().expandGroup(groupPosition);
		list().setSelectedGroup(groupPosition);
		idle();
		for (int i = 0; i < list().getChildCount(); i++) {
			View row = list().getChildAt(i);
			if (row.findViewById(R.id.tvFileName) != null && file.getName().equals(text(row, R.id.tvFileName)))
				return row;
		}
		throw new AssertionError(file.getName() + " not shown");
	}

	/**
	 * Runs every task already due on the main looper without advancing the clock.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ExpandableListView list() {
		return (ExpandableListView) activity.findViewById(R.id.listJunkFiles);
	}

	private JunkListAdapter adapter() {
		return (JunkListAdapter) list().getExpandableListAdapter();
	}

	private JunkGroup group(int position) {
		return (JunkGroup) adapter().getGroup(position);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static TreeSet<String> names(File... files) {
		TreeSet<String> names = new TreeSet<String>();
		for (File f : files)
			names.add(f.getName());
		return names;
	}

	private static TreeSet<String> names(ArrayList<JunkItem> items) {
		TreeSet<String> names = new TreeSet<String>();
		for (JunkItem item : items)
			names.add(item.getName());
		return names;
	}

	/**
	 * Registers a fake package; flags 0 makes it a user app, and every package gets the label
	 * "Game".
	 */
	private void install(String packageName, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.flags = flags;
		info.applicationInfo.nonLocalizedLabel = "Game";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * setLength gives the file its exact size without writing any data, and parent folders are
	 * created first.
	 */
	private File file(String path, long size) throws IOException {
		File f = new File(ext, path);
		f.getParentFile().mkdirs();
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		raf.setLength(size);
		raf.close();
		return f;
	}
}
