/*
 * Fills an app's details panel from its row. The first line combines version, size and the install
 * and update dates. The second block starts with the total and critical permission counts,
 * followed by permission names one per line.
 */
package com.elnevex.droid.optimizer.actions.appmanager;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elnevex.droid.optimizer.R;

import java.text.DateFormat;
import java.util.Date;

/** The details panel below an app's row. */
public class AppManagerRowInfo {

	/** Fills the panel with version, size, dates and permissions; sort mode 4 lists every permission. */
	public static void setUpRowInfo(View view, AppManagerRow row, int filterApps, int sortBy) {
		Context context = view.getContext();
		// Medium date with short time, in the device locale.
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

		TextView tvRowInfo = (TextView) view.findViewById(R.id.tvRowInfo);
		tvRowInfo.setText(context.getString(R.string.app_details, row.getVersionName(),
				row.getPackageSizeString(), dateFormat.format(new Date(row.getFirstInstallTime())),
				dateFormat.format(new Date(row.getLastUpdateTime()))));

		String[] permissions = row.getRequestedPermissions();
		// A null permission array counts as 0. Example: 12 requested, 2 critical and sortBy 1 give
		// the count line, then CAMERA and READ_SMS on their own lines.
		String sPermissions = context.getString(R.string.permissions_count,
				permissions != null ? permissions.length : 0, row.getAlRequestedPermissionsCritical().size());
		if (sortBy == 4 && permissions != null) {
			for (String permission : permissions) {
				sPermissions += "\n" + AppManagerRow.getShortPermissionName(permission);
			}
		} else if (!row.getAlRequestedPermissionsCritical().isEmpty()) {
			sPermissions += "\n" + row.getCriticalPermissionsString("\n");
		}
		((TextView) view.findViewById(R.id.tvPermissions)).setText(sPermissions);
	}
}
