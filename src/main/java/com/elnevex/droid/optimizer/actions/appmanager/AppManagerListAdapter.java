/*
 * Presents app rows in an expandable list where each group is one app and its single child is a
 * details panel for the same row. The constructor filters and sorts the rows, wires the
 * bulk-action buttons and shows or hides the empty-list message. Ticking a group's checkbox adds
 * or removes its package name in listCheckedRows, which enables or disables the delete and stop
 * buttons and is the input to stopApps, disableApps and the delete-all click. The details panel
 * toggles whitelist membership, saved on every click, and on rooted devices disables or enables
 * the app. After a disable, the adapter copies its scroll position, scroll offset and group count
 * into the activity and calls updateList.
 */
package com.elnevex.droid.optimizer.actions.appmanager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.settings.AppSettings;
import com.elnevex.droid.optimizer.utils.CleanUtils;
import com.elnevex.droid.optimizer.utils.GeneralUtils;
import com.elnevex.droid.optimizer.utils.ListUtils;
import com.elnevex.droid.optimizer.utils.SharedPrefsUtils;
import com.elnevex.droid.optimizer.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class AppManagerListAdapter extends BaseExpandableListAdapter {

    /**
     * Owning activity, used as a Context for resources and system services and as the receiver of
     * scroll state and updateList calls.
     */
    private AppManagerActivity context;
    /**
     * Rows backing the groups; group and child positions index straight into this list.
     */
    private List<AppManagerRow> items;

    /**
     * Position of the last group drawn expanded, recorded in getGroupView and handed to the
     * activity before it updates the list.
     */
    private int scrollPosition = 0;
    public ExpandableListView appList;
    /**
     * Top offset of the last expanded group's view, recorded together with scrollPosition.
     */
    private int scrollY = 0;

    private ImageButton btnDelAll;

    private ImageButton btnStopAll;
    /**
     * Filter code passed to ListUtils.filterApps; the value 4 selects the whitelist empty message
     * and 3 shows the stop button.
     */
    private int filterApps = 0;
    /**
     * Sort code passed to ListUtils.sortBy; the value 4 also makes each group view run the row's
     * permission check.
     */
    private int sortBy = 0;
    private LinearLayout liLaButtonsForSelectedApps;
    /**
     * Package names of the ticked rows, with no duplicates, because the checkbox listener tests
     * contains before adding.
     */
    private ArrayList<String> listCheckedRows;
    /**
     * Whitelisted package names, changed in place by the details panel and saved through
     * AppSettings after each change.
     */
    private ArrayList<String> whiteList;

    /**
     * When true, group views show no whitelist marker and details panels hide the whitelist
     * button.
     */
    boolean hideWhitelistItems = false;
    /**
     * Root access, read once here; it decides whether details panels offer the disable option.
     */
    boolean rooted = false;
    boolean isDarkSkin = false;

    public AppManagerListAdapter(AppManagerActivity context, List<AppManagerRow> list, int sortBy,
            int filterApps, ArrayList<String> whiteList,
            LinearLayout liLaButtonsForSelectedApps, View progress) {

        this.context = context;
        this.items = list;
        // Filtering runs before sorting, so only the rows that pass the filter are ordered.
        items = ListUtils.filterApps(context, items, filterApps);
        items = ListUtils.sortBy(items, sortBy, context);
        this.filterApps = filterApps;
        this.whiteList = whiteList;
        this.liLaButtonsForSelectedApps = liLaButtonsForSelectedApps;
        this.sortBy = sortBy;
        rooted = GeneralUtils.hasAppRootAccess(context);
        isDarkSkin = SharedPrefsUtils.isDarkDesignActive(context);

        // The buttons must be wired before any group view is drawn, because getGroupView enables
        // and disables btnStopAll and btnDelAll.
        setUpLiLaButtonsForSelectedApps(progress);

        listCheckedRows = new ArrayList<String>();

        // The empty-list label is looked up in the parent of the button bar, so that bar must
        // already be attached to a parent view.
        TextView tvEmptyList = (TextView) ((View) liLaButtonsForSelectedApps.getParent())
                .findViewById(R.id.tvEmptyList);

        if (items.size() < 1) {
            tvEmptyList.setVisibility(View.VISIBLE);
            // With filter 4 an empty result gets the whitelist-specific message; every other
            // filter gets the general one.
            if (filterApps == 4) {
                tvEmptyList.setText(context.getString(R.string.empty_list_whitelist));
            } else {
                tvEmptyList.setText(context.getString(R.string.empty_list));

            }
        } else {
            tvEmptyList.setVisibility(View.GONE);
        }

    }

    /**
     * Sends the stop command for every ticked package, saves the info returned for the closed
     * apps, then filters and sorts the rows again with the current codes. The tick list is not
     * cleared.
     */
    protected void stopApps() {
        Toast.makeText(context, context.getString(R.string.sent_stop_command),
                Toast.LENGTH_LONG).show();
        ArrayList<String> alClosedApps = CleanUtils.stopApps(listCheckedRows, context);
        CleanUtils.saveClosedAppsInfo(context, alClosedApps);


        items = ListUtils.filterApps(context, items, filterApps);
        items = ListUtils.sortBy(items, sortBy, context);

    }

    /**
     * Flips the disabled flag of each row whose package name is in the list CleanUtils.disableApps
     * returns. For example, a returned list holding one name toggles only that row, even if three
     * rows were ticked. The scroll state is then stored on the activity so updateList can restore
     * the view.
     */
    public void disableApps() {
        ArrayList<String> alClosedApps = CleanUtils.disableApps(listCheckedRows, context, items);
        for (String pack : alClosedApps) {
            for (AppManagerRow item : items) {
                if (item.getPackageName().equals(pack)) {
                    item.setDisabled(!item.isDisabled());
                }
            }
        }
        context.scrollPosition = getScrollPosition();
        context.scrollY = getScrollY();
        context.appsCount = getGroupCount();
        context.updateList();
    }

    /**
     * Handles one row from its details panel. Only if CleanUtils.disableApp returns true does it
     * read the app's real disabled state back from the system into the matching rows, rather than
     * toggling the flag, and then refresh through the activity.
     */
    public void disableApp(final AppManagerRow row, TextView tvDisableThisApp) {

        if (CleanUtils.disableApp(context, row, tvDisableThisApp)) {
            for (AppManagerRow item : items) {
                if (item.getPackageName().equals(row.getPackageName())) {
                    item.setDisabled(CleanUtils.isAppDisabled(context, row.getPackageName()));
                }
            }
            context.scrollPosition = getScrollPosition();
            context.scrollY = getScrollY();
            context.appsCount = getGroupCount();
            context.updateList();
        }
    }

    /**
     * Finds the delete and stop buttons in the shared button bar and wires the delete click. The
     * progress view is shown only while root deletion runs.
     */
    private void setUpLiLaButtonsForSelectedApps(final View progress) {
        btnDelAll = (ImageButton) liLaButtonsForSelectedApps
                .findViewById(R.id.btnDeleteAll);

        btnDelAll.setEnabled(true);
        // In whitelist-adder mode the delete button gets no click listener, so pressing it does
        // nothing.
        if (!AppManagerActivity.whitelistAdder) {
            btnDelAll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ViewUtils.fadeInView(context, v, true);
                    // The button is disabled on click so a second tap cannot start another delete
                    // of the same selection.
                    btnDelAll.setEnabled(false);

                    // Root access is checked again on every click, not taken from the rooted field
                    // set in the constructor.
                    if (GeneralUtils.hasAppRootAccess(context)) {
                        progress.setVisibility(View.VISIBLE);
                        // getAdapter is called because inside the anonymous listener "this" refers
                        // to the listener, not the adapter.
                        AppUtils.deleteAppsRoot(listCheckedRows, context, items, getAdapter());
                        progress.setVisibility(View.GONE);
                    } else {
                        //do it manually if not rooted
                        CleanUtils.deleteApps(listCheckedRows, context, items);
                    }
                }
            });
        }
        btnStopAll = (ImageButton) liLaButtonsForSelectedApps
                .findViewById(R.id.btnStopAll);

        // Only filter code 3 makes the stop button visible and enabled here; otherwise its state
        // comes from the layout and the checkbox logic.
        if (filterApps == 3) {
            btnStopAll.setEnabled(true);
            btnStopAll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates a fresh group view on every call without reusing convertView, then fills it from
     * the row at groupPosition. Checkbox state comes from listCheckedRows, not from the row's own
     * checked flag.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        LayoutInflater infalInflater = (LayoutInflater) context.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        if (isDarkSkin) {
            view = infalInflater.inflate(R.layout.app_manager_list_group_dark, null);
        } else {
            view = infalInflater.inflate(R.layout.app_manager_list_group, null);
        }
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Covers redraws after the selection has been emptied elsewhere, for example after
        // setItems, so the bulk buttons are not left enabled.
        if (listCheckedRows.isEmpty()) {
            btnStopAll.setEnabled(false);
            btnDelAll.setEnabled(false);
        }

        liLaButtonsForSelectedApps.setLayoutParams(params2);

        CheckBox chkBoxSelect = (CheckBox) view.findViewById(R.id.chkbox);
        // The listener is attached before the checkbox state is set below, so that setChecked call
        // can itself run this listener and add or remove the package name.
        chkBoxSelect.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                AppManagerRow appRow = getRow(groupPosition);
                appRow.setChecked(isChecked);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                // Unticking the last row disables both bulk buttons; any tick enables both,
                // whatever the current filter.
                if (!isChecked) {
                    listCheckedRows.remove(appRow.getPackageName());
                    if (listCheckedRows.isEmpty()) {
                        btnStopAll.setEnabled(false);
                        btnDelAll.setEnabled(false);
                    }

                } else {
                    if (!listCheckedRows.contains(appRow.getPackageName())) {
                        listCheckedRows.add(appRow.getPackageName());
                    }
                    btnStopAll.setEnabled(true);
                    btnDelAll.setEnabled(true);
                }
                liLaButtonsForSelectedApps.setLayoutParams(params);

            }
        });

        if (getRow(groupPosition) != null) {
            AppManagerRow row = getRow(groupPosition);

            TextView tvPackageInfos = (TextView) view.findViewById(R.id.tvPackageInfos);
            String sPackageInfo = row.getPackageName() + "\n"
                    + row.getPackageSizeString();
            tvPackageInfos.setText(sPackageInfo);

            ImageView ivAppLauncherIcon = (ImageView) view
                    .findViewById(R.id.ivAppLauncherIcon);
            ivAppLauncherIcon.setImageDrawable(row.getLauncherIcon());

            TextView tvAppName = (TextView) view.findViewById(R.id.tvAppName);
            tvAppName.setText(row.getName());

            if (!hideWhitelistItems && getRow(groupPosition).isOnWhiteList()) {
                View ivWhiteList = view.findViewById(R.id.ivOnWhitelist);
                ivWhiteList.setVisibility(View.VISIBLE);
            }
            // The tick is restored from package names, so a row keeps its tick after re-sorting
            // even though its position changes.
            if (listCheckedRows.contains(getRow(groupPosition).getPackageName())) {
                chkBoxSelect.setChecked(true);
            } else {
                chkBoxSelect.setChecked(false);
            }

            // The expanded group gets the lighter background of its theme and its position and top
            // offset are recorded for later scroll restoration.
            if (isExpanded) {
                scrollPosition = groupPosition;
                if (view != null) {
                    scrollY = view.getTop();
                }

                if (isDarkSkin) {
                    view.setBackgroundColor(context.getResources().getColor(R.color.grey_med));
                } else {
                    view.setBackgroundColor(context.getResources().getColor(R.color.white_grey_lighter));
                }
            } else {
                if (isDarkSkin) {
                    view.setBackgroundColor(context.getResources().getColor(R.color.grey));
                } else {
                    view.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
            }


            if (sortBy == 4) {
                final AppManagerRow appRow = getRow(groupPosition);

                RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.reLa);
                appRow.checkPermissions(rl, context);
            }

            // Disabled apps are drawn in light grey. The dark grey is applied only when the view
            // currently shows light grey, so the layout's own colours stay otherwise.
            if (getRow(groupPosition).isDisabled()) {
                tvAppName.setTextColor(Color.LTGRAY);
                tvPackageInfos.setTextColor(Color.LTGRAY);
            } else {
                if (tvAppName.getCurrentTextColor() == Color.LTGRAY) {
                    tvAppName.setTextColor(Color.DKGRAY);
                    tvPackageInfos.setTextColor(Color.DKGRAY);
                }
            }
        }

        return view;
    }

    /**
     * Builds the details panel for the group's row. The same row object is captured by the
     * whitelist and disable click listeners.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {

        LayoutInflater infalInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view;
        if (isDarkSkin) {
            view = infalInflater.inflate(R.layout.app_manager_list_item_details_dark, null);
        } else {
            view = infalInflater.inflate(R.layout.app_manager_list_item_details, null);
        }
        final AppManagerRow row = getRow(groupPosition);
        AppManagerRowInfo.setUpRowInfo(view, row, filterApps, sortBy);

        final TextView tvAddToWhitelist = (TextView) view.findViewById(R.id.tvAddToWhitelist);
        final TextView tvDisableThisApp = (TextView) view.findViewById(R.id.tvDisableThisApp);
        if (hideWhitelistItems) {
            tvAddToWhitelist.setVisibility(View.GONE);
        } else {

            // setCompoundDrawables draws a drawable at its bounds, so each icon is given explicit
            // 32dp square bounds before it is attached.
            final int drawableSize = (int) GeneralUtils.getDpSize(context, 32);
            if (row.isOnWhiteList()) {
                tvAddToWhitelist.setText(context.getString(R.string.remove_from_whitelist));
                Drawable drawDel = context.getResources().getDrawable(R.drawable.ic_whitelist_remove);
                drawDel.setBounds(0, 0, drawableSize, drawableSize);
                tvAddToWhitelist.setCompoundDrawables(drawDel, null, null, null);
            } else {
                Drawable drawAdd = context.getResources().getDrawable(R.drawable.ic_whitelist_add);
                drawAdd.setBounds(0, 0, drawableSize, drawableSize);
                tvAddToWhitelist.setText(context.getString(R.string.add_to_whitelist));
                tvAddToWhitelist.setCompoundDrawables(drawAdd, null, null, null);

            }

            // Each click flips the row's whitelist flag, updates the shared whiteList and the
            // button's label and icon to match, then saves the whole list.
            tvAddToWhitelist.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    final int drawableSize = (int) GeneralUtils.getDpSize(context, 32);
                    if (row.isOnWhiteList()) {
                        ViewUtils.fadeInView(context, v, true);
                        row.setOnWhiteList(false);
                        whiteList.remove(row.getPackageName());
                        tvAddToWhitelist
                                .setText(context.getString(R.string.add_to_whitelist));
                        Drawable drawAdd = context.getResources().getDrawable(R.drawable.ic_whitelist_add);
                        drawAdd.setBounds(0, 0, drawableSize, drawableSize);
                        tvAddToWhitelist.setCompoundDrawables(drawAdd, null, null, null);
                    } else {
                        ViewUtils.fadeInView(context, v, true);
                        row.setOnWhiteList(true);
                        whiteList.add(row.getPackageName());
                        tvAddToWhitelist.setText(context
                                .getString(R.string.remove_from_whitelist));

                        Drawable drawDel = context.getResources().getDrawable(R.drawable.ic_whitelist_remove);
                        drawDel.setBounds(0, 0, drawableSize, drawableSize);
                        tvAddToWhitelist.setCompoundDrawables(drawDel, null, null, null);
                    }

                    AppSettings.saveWhiteList(whiteList, context);
                }
            });
        }

        // The disable option appears only when root access was found in the constructor. Its label
        // switches to the enable text when the app is already disabled.
        if (rooted) {
            tvDisableThisApp.setVisibility(View.VISIBLE);

            if (CleanUtils.isAppDisabled(context, row.getPackageName())) {
                int drawableSize = (int) GeneralUtils.getDpSize(context, 32);
                Drawable drawDel = context.getResources().getDrawable(R.drawable.ic_check);
                drawDel.setBounds(0, 0, drawableSize, drawableSize);
                tvDisableThisApp.setCompoundDrawables(drawDel, null, null, null);
                tvDisableThisApp.setText(context.getString(R.string.enable_this_app));

            }
            tvDisableThisApp.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    disableApp(row, tvDisableThisApp);
                }
            });
        }

        return view;
    }

    /**
     * Ids are positions, which change when the list is filtered or sorted again, so they are
     * reported as not stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The child is the same row as its group, because the details panel shows data from the
     * group's row.
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return items.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Every group has exactly one child, the details panel.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    public AppManagerRow getRow(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public int getScrollY() {
        return scrollY;
    }

    /**
     * Returns the live selection list itself, so changes made by callers affect the button logic
     * and bulk actions.
     */
    public ArrayList<String> getListCheckedRows() {
        return listCheckedRows;
    }

    public List<AppManagerRow> getItems() {
        return items;
    }

    /**
     * Replaces the backing list as given, without the filtering and sorting the constructor
     * applies.
     */
    public void setItems(List<AppManagerRow> items) {
        this.items = items;
    }

    public AppManagerListAdapter getAdapter() {
        return this;
    }

}
