/*
 * Shows the app groups inside the app junk group as an expandable list, with a checkbox on each
 * app and each file. Checkbox changes set the flags on the JunkGroup or JunkItem and mirror them
 * in checkedFiles, the list shared with the first-level adapter, which holds groups and items
 * alike. Unchecking anything also unchecks the parent app junk group, and every change redraws the
 * list and starts a new AsyncMbLoader to total the checked size. setAlJunkGroup must hand over the
 * app groups before any rows show.
 */
package com.elnevex.droid.optimizer.actions.junkfinder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.utils.ListUtils;
import com.elnevex.droid.optimizer.utils.MemoryUtils;

import java.util.ArrayList;

/**
 * Second level of the app junk: one group per app with its files. Shares the checked list with the
 * junk list adapter.
 */
public class SecondLevelAdapter extends BaseExpandableListAdapter {

	private Context context;
	private CustExpListview listview;
	/**
	 * Shared with the first-level adapter and changed in place; each object is in it at most once
	 * because setChecked removes before it adds.
	 */
	private ArrayList<Object> checkedFiles;
	/** the app junk group of the first level */
	private JunkGroup parentGroup;
	private TextView tvCheckedFiles;
	private boolean isDarkSkin;
	/**
	 * Starts empty so the list shows no groups before setAlJunkGroup is called.
	 */
	private ArrayList<JunkGroup> alJunkGroup = new ArrayList<JunkGroup>();

	public SecondLevelAdapter(Context context, CustExpListview listview, ArrayList<Object> checkedFiles,
			JunkGroup parentGroup, TextView tvCheckedFiles, boolean isDarkSkin, RelativeLayout reLaLoading) {
		this.context = context;
		this.listview = listview;
		this.checkedFiles = checkedFiles;
		this.parentGroup = parentGroup;
		this.tvCheckedFiles = tvCheckedFiles;
		this.isDarkSkin = isDarkSkin;
	}

	public void setAlJunkGroup(ArrayList<JunkGroup> alJunkGroup) {
		this.alJunkGroup = alJunkGroup;
	}

	@Override
	public int getGroupCount() {
		return alJunkGroup.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return alJunkGroup.get(groupPosition).getAlJunkItems().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return alJunkGroup.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return alJunkGroup.get(groupPosition).getAlJunkItems().get(childPosition);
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

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable; only their checkboxes react to taps.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View view = LayoutInflater.from(context).inflate(
				isDarkSkin ? R.layout.junk_finder_file_group_dark : R.layout.junk_finder_file_group, null);
		final JunkGroup group = alJunkGroup.get(groupPosition);

		((TextView) view.findViewById(R.id.tvGroupName)).setText(group.getName());
		((TextView) view.findViewById(R.id.tvGroupInfos)).setText(group.getAlJunkItems().size() + " "
				+ context.getString(R.string.files));
		((TextView) view.findViewById(R.id.tvGroupMbInfo)).setText(ListUtils.getArrayListItemsSizeInNice(group
				.getAlJunkItems()));
		((ImageView) view.findViewById(R.id.ivIcon)).setImageDrawable(group.getDrawableIcon());

		CheckBox chkboxGroup = (CheckBox) view.findViewById(R.id.chkboxGroup);
		// The state is set before the listener is attached, so showing a row does not fire it and
		// change checkedFiles.
		chkboxGroup.setChecked(group.getChecked());
		chkboxGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// checking an app checks all its files
				setChecked(group, isChecked);
				// Each file goes through setChecked too, so it joins or leaves checkedFiles
				// together with its app.
				for (JunkItem item : group.getAlJunkItems())
					setChecked(item, isChecked);
				// Redraws the rows so the file checkboxes show the new flags.
				listview.invalidateViews();
				updateCheckedMb();
			}
		});
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				isDarkSkin ? R.layout.junk_finder_file_item_dark : R.layout.junk_finder_file_item, null);
		final JunkGroup group = alJunkGroup.get(groupPosition);
		final JunkItem item = group.getAlJunkItems().get(childPosition);

		((TextView) view.findViewById(R.id.tvFileName)).setText(item.getName());
		((TextView) view.findViewById(R.id.tvFileInfos)).setText(item.getLocation());
		((TextView) view.findViewById(R.id.tvItemMbInfo)).setText(MemoryUtils.formatSizeToString(item.getSize()));
		((ImageView) view.findViewById(R.id.ivIcon)).setImageDrawable(item.getDrawableIcon());

		CheckBox chkboxFile = (CheckBox) view.findViewById(R.id.chkboxFile);
		chkboxFile.setChecked(item.getChecked());
		chkboxFile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setChecked(item, isChecked);
				// an unchecked file unchecks its app
				if (!isChecked)
					setChecked(group, false);
				listview.invalidateViews();
				updateCheckedMb();
			}
		});
		return view;
	}

	/** sets the checked flag and keeps the shared checked list in step; unchecking unchecks app junk */
	private void setChecked(Object groupOrItem, boolean isChecked) {
		if (groupOrItem instanceof JunkGroup)
			((JunkGroup) groupOrItem).setChecked(isChecked);
		else
			((JunkItem) groupOrItem).setChecked(isChecked);
		// Removing first keeps one entry per object: checking an already checked item moves it to
		// the end instead of adding a copy.
		checkedFiles.remove(groupOrItem);
		if (isChecked) {
			checkedFiles.add(groupOrItem);
		} else if (parentGroup.getChecked()) {
			parentGroup.setChecked(false);
			checkedFiles.remove(parentGroup);
		}
	}

	private void updateCheckedMb() {
		AsyncMbLoader asyncMbLoader = new AsyncMbLoader(context, tvCheckedFiles);
		// The loader is given the shared list before execute, and each change starts a loader of
		// its own.
		asyncMbLoader.onPreExecute(checkedFiles);
		asyncMbLoader.execute();
	}
}
