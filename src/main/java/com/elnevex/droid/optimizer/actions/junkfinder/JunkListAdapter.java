/*
 * Backs a four-group expandable junk list (app junk, more junk, old APKs, big files) and keeps the
 * `checkedFiles` list in step with the checkboxes the user toggles. `setUpJunkItems` must fill the
 * groups first; `getGroupView` and `getChildView` then bind checkboxes whose listeners update both
 * the groups' checked flags and `checkedFiles`. After each toggle, `updateCheckedMb` starts a
 * loader that totals the checked size into the shared TextView. `rememberState` and `resetState`
 * bracket the pop-up and size loader, so groups that were expanded before a change are expanded
 * again afterwards.
 */
package com.elnevex.droid.optimizer.actions.junkfinder;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.utils.ListUtils;
import com.elnevex.droid.optimizer.utils.MemoryUtils;
import com.elnevex.droid.optimizer.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JunkListAdapter extends BaseExpandableListAdapter {

	/**
	 * These values are the fixed positions of the groups in `alJunkGroup`, and `setUpJunkItems`
	 * inserts each group at its own index.
	 */
	public static final int APP_JUNK = 0;
	public static final int MORE_JUNK = 1;
	public static final int OLD_APKS = 2;
	public static final int BIG_FILES = 3;

	/**
	 * Static, so it is shared by every adapter and kept across lookups: `fromWhichApp` searches
	 * these packages first and appends each new match here.
	 */
	private static List<PackageInfo> alreadyUsedPackages = new ArrayList<PackageInfo>();

	/** list of all groups and items, which are checked */
	private ArrayList<Object> checkedFiles = new ArrayList<Object>();
	/** first level groups of the list */
	private ArrayList<JunkGroup> alJunkGroup = new ArrayList<JunkGroup>();
	/** filtered list of files */
	private ArrayList<JunkItem> filteredListFiles = new ArrayList<JunkItem>();

	private Context context;
	
	boolean[] groupExpandedArray;
	boolean[] subGroupExpandedArray;
	/** list view showing the junk groups */
	private ExpandableListView lvBigFiles;
	private HashMap<String, Drawable> hmAppIcons;
	private TextView tvCheckedFiles;

	private RelativeLayout reLaLoading;

	/**
	 * Set by `rememberState` from the list view's scroll offset.
	 */
	protected int scrollY = 0;

	private int[] deletedFilesCount = new int[] { 0, 0, 0, 0 };

	private boolean isDarkSkin = false;
	/**
	 * True while an `AsyncMbLoader` is running; the loader's callback sets it back to false.
	 */
	private boolean isUpdating = false;

	private int firstVisiblePosition = 0;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            - {@link Context} during calling or creating the adapter.
	 */
	public JunkListAdapter(Context context, ExpandableListView listBigFiles, HashMap<String, Drawable> hmAppIcons,
			TextView tvCheckedMB, RelativeLayout reLaLoading) {
		this.context = context;
		this.lvBigFiles = listBigFiles;
		this.hmAppIcons = hmAppIcons;
		this.tvCheckedFiles = tvCheckedMB;
		this.reLaLoading = reLaLoading;

		/** Checks whether dark or bright skin active */
		isDarkSkin = SharedPrefsUtils.isDarkDesignActive(context);
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns null for positions past the end instead of throwing, and `getGroupView` then
		// leaves the inflated layout unfilled.
		return alJunkGroup.size() > groupPosition ? alJunkGroup.get(groupPosition) : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// For a multi-level group this always returns the first item, whatever the child position;
		// otherwise it returns null past the end of the item list.
		return alJunkGroup.get(groupPosition).isMultiLevel() ? alJunkGroup.get(groupPosition).getAlJunkItems().get(0)
				: alJunkGroup.get(groupPosition).getAlJunkItems().size() > childPosition ? alJunkGroup
						.get(groupPosition).getAlJunkItems().get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	protected JunkListAdapter getInstance() {
		return this;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		/** Inflates the group layout for the active skin */
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view;
		// A new view is inflated on every call and `convertView` is ignored, so a checkbox
		// listener from an earlier binding never stays on a reused view.
		if (isDarkSkin) {
			view = inflater.inflate(R.layout.junk_finder_file_group_dark, null);
		} else {
			view = inflater.inflate(R.layout.junk_finder_file_group, null);
		}

		/** sets the views of group item and set the information to them */
		ImageView ivIcon = ((ImageView) view.findViewById(R.id.ivIcon));
		CheckBox chkboxSelect = ((CheckBox) view.findViewById(R.id.chkboxGroup));
		TextView tvFileInfoText = ((TextView) view.findViewById(R.id.tvGroupInfos));
		TextView tvFileName = ((TextView) view.findViewById(R.id.tvGroupName));
		TextView tvMbInfo = ((TextView) view.findViewById(R.id.tvGroupMbInfo));

		final JunkGroup group = (JunkGroup) getGroup(groupPosition);
		if (group != null) {

			tvFileName.setText(group.getName());
			if (group.getAlJunkItems() != null) {
				tvFileInfoText.setText(group.getAlJunkItems().size() + " " + context.getString(R.string.files));
				tvMbInfo.setText(ListUtils.getArrayListItemsSizeInNice(group.getAlJunkItems()));
				ivIcon.setImageDrawable(group.getDrawableIcon());
			} else if (group.getAlJunkGroup() != null) {
				int allFilesCount = 0;
				for (JunkGroup groupGroup: group.getAlJunkGroup()) {
					allFilesCount += groupGroup.getAlJunkItems().size();
				}
				tvFileInfoText.setText(allFilesCount + " " + context.getString(R.string.files));
				tvMbInfo.setText(ListUtils.getArrayListGroupsSizeInNice(group.getAlJunkGroup()));
				ivIcon.setImageDrawable(group.getDrawableIcon());

			}
			// The state is set before the listener is attached, so binding the view does not fire
			// `onCheckedChanged` or change `checkedFiles`.
			chkboxSelect.setChecked(group.getChecked());
			chkboxSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					group.setChecked(isChecked);
					if (isChecked) {
						// Checking a group adds the group and only those children not yet checked,
						// so checked children are not added to `checkedFiles` a second time; for a
						// group of sub-groups, both the sub-groups and their items are checked.
						checkedFiles.add(group);
						if (group.getAlJunkItems() != null) {
							for (JunkItem item: group.getAlJunkItems()) {
								if (item != null) {
									if (!item.getChecked()) {
										item.setChecked(true);
										checkedFiles.add(item);
									}
								}
							}
						} else if (group.getAlJunkGroup() != null) {
							for (JunkGroup groupItem: group.getAlJunkGroup()) {
								if (groupItem != null) {
									if (!groupItem.getChecked()) {
										groupItem.setChecked(true);
										checkedFiles.add(groupItem);
										for (JunkItem groupItemItem: groupItem.getAlJunkItems()) {
											if (groupItemItem != null) {
												if (!groupItemItem.getChecked()) {
													groupItemItem.setChecked(true);
													checkedFiles.add(groupItemItem);
												}
											}
										}
									}
								}
							}
						}
					} else {
						// Unchecking clears every child and sub-group item and removes each one
						// from `checkedFiles`, whatever its earlier state.
						checkedFiles.remove(group);
						if (group.getAlJunkItems() != null) {
							for (JunkItem item: group.getAlJunkItems()) {
								if (item != null) {
									item.setChecked(false);
									checkedFiles.remove(item);
								}
							}
						} else if (group.getAlJunkGroup() != null) {
							for (JunkGroup groupItem: group.getAlJunkGroup()) {
								if (groupItem != null) {
									groupItem.setChecked(false);
									checkedFiles.remove(groupItem);
									for (JunkItem groupItemItem: groupItem.getAlJunkItems()) {
										if (groupItemItem != null) {
											groupItemItem.setChecked(false);
											checkedFiles.remove(groupItemItem);
										}
									}
								}
							}
						}
					}
					// Redraws all visible rows so child checkboxes show the new group state, then
					// recomputes the checked size.
					lvBigFiles.invalidateViews();
					updateCheckedMb();

				}
			});

		}
		return view;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			final ViewGroup parent) {

		/** Inflates the item layout for the active skin */
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view;
		if (isDarkSkin) {
			view = inflater.inflate(R.layout.junk_finder_file_item_dark, null);
		} else {
			view = inflater.inflate(R.layout.junk_finder_file_item, null);
		}

		ImageView ivIcon = ((ImageView) view.findViewById(R.id.ivIcon));
		final CheckBox chkBoxSelect = ((CheckBox) view.findViewById(R.id.chkboxFile));
		TextView tvFileInfoText = ((TextView) view.findViewById(R.id.tvFileInfos));
		TextView tvFileName = ((TextView) view.findViewById(R.id.tvFileName));
		TextView tvMbInfo = ((TextView) view.findViewById(R.id.tvItemMbInfo));

		// The app junk group is shown as a single child row holding a nested `CustExpListview`,
		// with its own `SecondLevelAdapter` that shares `checkedFiles` and the size TextView.
		if (groupPosition == JunkListAdapter.APP_JUNK) {

			/** app junk is shown as a nested second level list */
			if (childPosition == 0) {
				CustExpListview listview = new CustExpListview(context);
				SecondLevelAdapter secondLevelAdapter = new SecondLevelAdapter(context, listview, checkedFiles, (JunkGroup)getGroup(groupPosition), tvCheckedFiles, isDarkSkin, reLaLoading);
				secondLevelAdapter.setAlJunkGroup(alJunkGroup.get(groupPosition).getAlJunkGroup());
				listview.setAdapter(secondLevelAdapter);
				listview.setGroupIndicator(null);
				view = listview;
			}
			
		} else {

			// The other three groups list their `JunkItem` objects directly, one row per item.
			final JunkItem item = (JunkItem) getChild(groupPosition, childPosition);
			if (item != null) {

				if (!item.isDeleted()) {
					tvFileName.setText(item.getName());
					tvFileInfoText.setText(item.getLocation());
					tvMbInfo.setText(MemoryUtils.formatSizeToString(item.getSize()));
					ivIcon.setImageDrawable(item.getDrawableIcon());

					/** Checks whether item checked and check again */
					if (checkedFiles != null) {
						// An item found in `checkedFiles` has its flag set again, so a row rebuilt
						// after scrolling or after the pop-up keeps its checkmark.
						if (checkedFiles.contains(item)) {
							item.setChecked(true);
						}
					}
					chkBoxSelect.setChecked(item.getChecked());
					
					/** Create a custom listener for checking/unchecking checkboxes */
					chkBoxSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

							item.setChecked(isChecked);
							if (isChecked) {
								checkedFiles.add(item);
								final JunkGroup group = (JunkGroup) getGroup(groupPosition);
								// The group is checked only when every one of its items is
								// checked; for example, with 3 items and 2 already checked,
								// checking the third adds the group to `checkedFiles` and sets its
								// flag.
								if (!group.getChecked()) {
									boolean allChecked = true;
									for (JunkItem groupItem: group.getAlJunkItems())
										if (!groupItem.getChecked()) {
											allChecked = false;
											break;
										}
									if (allChecked) {
										checkedFiles.add(group);
										group.setChecked(true);
									}
								}
							} else {
								checkedFiles.remove(item);
								final JunkGroup group = (JunkGroup) getGroup(groupPosition);
								// Because `allChecked` starts false here, unchecking any item of a
								// checked group always clears the group's flag and removes the
								// group from `checkedFiles`.
								if (group.getChecked()) {
									boolean allChecked = false;
									for (JunkItem groupItem: group.getAlJunkItems())
										if (!groupItem.getChecked()) {
											allChecked = false;
											break;
										}
									if (!allChecked) {
										group.setChecked(false);
										checkedFiles.remove(group);
									}
								}
								/** if a apk from big files is unchecked, then the whole apk group has to be unchecked */
								if (item.getName().contains(".apk") && groupPosition == JunkListAdapter.BIG_FILES) {
									JunkGroup oldApkGroup = (JunkGroup) getGroup(JunkListAdapter.OLD_APKS);
									if (oldApkGroup.getChecked()) {
										boolean allChecked = false;
										for (JunkItem apkItem: oldApkGroup.getAlJunkItems())
											if (!apkItem.getChecked()) {
												allChecked = false;
												break;
											}
										if (!allChecked) {
											oldApkGroup.setChecked(false);
											checkedFiles.remove(oldApkGroup);
										}
									}
									/** reverse, if apk of the old apks is unchecked, big files group has to be unchecked also */
								} else if (item.getName().contains(".apk") && groupPosition == JunkListAdapter.OLD_APKS) {
									JunkGroup bigFilesGroup = (JunkGroup) getGroup(JunkListAdapter.BIG_FILES);
									if (bigFilesGroup.getChecked()) {
										boolean allChecked = false;
										for (JunkItem bigFileItem: bigFilesGroup.getAlJunkItems())
											if (!bigFileItem.getChecked()) {
												allChecked = false;
												break;
											}
										if (!allChecked) {
											bigFilesGroup.setChecked(false);
											checkedFiles.remove(bigFilesGroup);
										}
									}
								}
							}
							lvBigFiles.invalidateViews();
							updateCheckedMb();
						}
					});

					/** A long click opens the pop-up for this item */
					view.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							createPopUp(item, groupPosition, parent);
							// Returning false leaves the long click unconsumed, so other handlers
							// can still act on it after the pop-up opens.
							return false;
						}
					});
				} else {
					// A deleted item is dropped from its group here and the list is refreshed;
					// this row stays empty because none of its fields were filled.
					alJunkGroup.get(groupPosition).getAlJunkItems().remove(item);
					notifyDataSetChanged();
				}
			} else {
				// A null child hides the row instead of showing an empty layout.
				view.setVisibility(View.GONE);
			}
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Sets up the four junk groups (app junk, more junk, old apks, big files) of the adapter.
	 */
	public void setUpJunkItems(ArrayList<JunkGroup> alAppJunk, ArrayList<JunkItem> alMoreJunk,
			ArrayList<JunkItem> alOldAPKs, ArrayList<JunkItem> alBigFiles) {

		// `add(index, ...)` throws if the index is greater than the list size, so this must run on
		// an empty `alJunkGroup` and in this order. Only the app junk group is built from a list
		// of groups and gets the extra `true` argument.
		alJunkGroup.add(JunkListAdapter.APP_JUNK, new JunkGroup(context.getString(R.string.junk_app_junk), alAppJunk,
				context.getResources().getDrawable(R.drawable.ic_junk_dark), true));
		alJunkGroup.add(JunkListAdapter.MORE_JUNK, new JunkGroup(context.getString(R.string.junk_more_junk),
				alMoreJunk,
				context.getResources().getDrawable(R.drawable.ic_more_junk_dark)));
		alJunkGroup.add(JunkListAdapter.OLD_APKS, new JunkGroup(context.getString(R.string.junk_old_apks), alOldAPKs,
				context.getResources().getDrawable(R.drawable.ic_apk_dark)));
		alJunkGroup.add(JunkListAdapter.BIG_FILES, new JunkGroup(context.getString(R.string.junk_big_files),
				alBigFiles,
				context.getResources().getDrawable(R.drawable.ic_file_dark)));

	}
	
	/** prepare pop up when long pressed on item */
	protected void createPopUp(final JunkItem fileRow, final int groupPosition, ViewGroup groupView) {

		// The expanded groups are saved before the pop-up opens, and the pop-up's callback
		// restores them through `resetState`.
		rememberState();
		JunkFinderPopUp junkFinderPopUp = new JunkFinderPopUp(context, fileRow, filteredListFiles, (JunkGroup)getGroup(groupPosition), lvBigFiles, JunkListAdapter.this, checkedFiles);
		junkFinderPopUp.setCallback(new Runnable() {
			public void run() {
				resetState();
			}
		});
		junkFinderPopUp.createPopUp();
	}

	/**
	 * Finds app by its package name and returns its icon
	 * 
	 * @param sSearchedPackageName
	 *            - {@link String} package name of the app.
	 * @return app icon if found, else will return default icon.
	 */
	public static Drawable getAppIcon(Context context, String sSearchedPackageName,
			List<PackageInfo> installedPackages) {
		// A linear search by exact package name; if nothing matches, the generic info icon is
		// returned instead of null.
		for (PackageInfo app : installedPackages) {
			if (app.packageName.equals(sSearchedPackageName)) {
				/* Get app icons */
				return app.applicationInfo.loadIcon(context.getPackageManager());
			}
		}
		return context.getResources().getDrawable(R.drawable.ic_info);
	}
	
	/**
	 * @param context - context of the activity, should be main activity
	 * @param sFileName - part from the location path - package name will be here
	 * @param installedPackages - list of installed packages at startup
	 * @return package name of the app, otherwise null
	 */
	public static String fromWhichApp(String sFileName, List<PackageInfo> installedPackages, Context context,
			JunkItem item) {
		// Names of 2 characters or fewer, or a null package list, return null without searching,
		// even if the cache would match.
		if (sFileName.length() > 2 && installedPackages != null) {
			// Cached packages match on package name or on app label. For example, a path part
			// "a.b.c_files" matches a cached package "a.b.c" and also sets the item's package and
			// app names.
			for (PackageInfo app : alreadyUsedPackages) {
				if (app.packageName != null) {
					if (sFileName.contains(app.packageName) || sFileName.contains(context.getPackageManager()
							.getApplicationLabel(app.applicationInfo))) {
						item.setPackageName(app.packageName);
						item.setAppName(context.getPackageManager().getApplicationLabel(app.applicationInfo).toString());
						return app.packageName;
					}
				}
			}
			// Installed packages match on package name only; the first match is cached so later
			// lookups can also match by label.
			for (PackageInfo installedApp : installedPackages) {
				if (installedApp.packageName != null) {
					if (sFileName.contains(installedApp.packageName)) {
						item.setPackageName(installedApp.packageName);
						item.setAppName(context.getPackageManager().getApplicationLabel(installedApp.applicationInfo)
								.toString());
						alreadyUsedPackages.add(installedApp);
						return installedApp.packageName;
					}
				}
			}
		}
		return null;
	}

	/**
	 * @return the filtered list of files
	 */
	public ArrayList<JunkItem> getFilteredListFiles() {
		return filteredListFiles;
	}

	/**
	 * @param alBigFilesFiltered
	 *            the filtered big files to set
	 */
	public void setBigFilesFiltered(ArrayList<JunkItem> alBigFilesFiltered) {
		// Replaces only the big files group's item list and needs `setUpJunkItems` to have run
		// first.
		alJunkGroup.get(BIG_FILES).setAlJunkItems(alBigFilesFiltered);
	}

	/**
	 * @return the listAllCheckedFiles
	 */
	public ArrayList<Object> getListCheckedFiles() {
		return checkedFiles;
	}

	@Override
	public int getGroupCount() {
		return alJunkGroup.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Missing or null groups give 0; a multi-level group gives 1 for its nested list row;
		// otherwise the count is the number of items, or failing that the number of sub-groups.
		return alJunkGroup != null && alJunkGroup.size() > groupPosition ? alJunkGroup.get(groupPosition) != null ? alJunkGroup
				.get(groupPosition).isMultiLevel() ? 1
				: alJunkGroup.get(groupPosition).getAlJunkItems() != null ? alJunkGroup.get(groupPosition)
						.getAlJunkItems().size() : alJunkGroup.get(groupPosition).getAlJunkGroup() != null ? alJunkGroup
						.get(groupPosition).getAlJunkGroup().size() : 0
						: 0: 0;
	}

	/**
	 * In order to update the checked Mb.
	 */
	private synchronized void updateCheckedMb() {
		// Toggles made while a load is running start no new load; `isUpdating` is reset only when
		// the loader's callback runs.
		if (!isUpdating) {
			isUpdating = true;
			rememberState();
			AsyncMbLoader asyncMbLoader = new AsyncMbLoader(context, tvCheckedFiles);
			// `onPreExecute` is called directly with `checkedFiles` before `execute()`, giving the
			// loader the list it should total.
			asyncMbLoader.onPreExecute(checkedFiles);
			asyncMbLoader.setCallback(new Runnable() {
				public void run() {
					isUpdating = false;
				}
			});
			asyncMbLoader.execute();
		}
	}

	/**
	 * In order to remember the expanded groups and scroll position.
	 */
	protected void rememberState() {
		// Expanded indices are joined into one string, so groups 0 and 3 give "03".
		JunkFinderActivity.sExpandedGroups = "";
		for (int i = 0; i < lvBigFiles.getCount(); i++) {
			if (lvBigFiles.isGroupExpanded(i)) {
				JunkFinderActivity.sExpandedGroups += i;
			}
		}
		// `scrollY` is saved here, but `resetState` restores only the expanded groups, not the
		// scroll position.
		scrollY = lvBigFiles.getScrollY();
	}

	/**
	 * In order to reset the expanded groups.
	 */
	protected void resetState() {
		for (int i = 0; i < lvBigFiles.getCount(); i++) {
			// The saved string is searched for each index's digits; on newer platforms the group
			// expands with animation.
			if (JunkFinderActivity.sExpandedGroups.contains(i + "")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					lvBigFiles.expandGroup(i, true);
				} else {
					lvBigFiles.expandGroup(i);
				}
			}
		}
	}
}
