/*
 * Holds one installed app's data for the app manager, built with only the label and package name
 * and filled by setters after that. Setting the requested permissions also derives the critical
 * ones by matching each against CRITICAL_PERMISSIONS. That derived list drives the permission line
 * in the row, the dialog text and the critical counts shown elsewhere. Short names drop everything
 * up to the last dot, and joined strings keep request order.
 */
package com.elnevex.droid.optimizer.actions.appmanager;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.dialog.DialogCriticalPermissions;
import com.elnevex.droid.optimizer.utils.MemoryUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One installed app as the app manager lists, sorts and filters it.
 */
public class AppManagerRow {

	/** The dangerous permissions the privacy advisor counts as critical. */
	public static final List<String> CRITICAL_PERMISSIONS = Arrays.asList(
			"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
			"android.permission.GET_ACCOUNTS", "android.permission.READ_SMS",
			"android.permission.SEND_SMS", "android.permission.RECEIVE_SMS",
			"android.permission.RECEIVE_MMS", "android.permission.ACCESS_FINE_LOCATION",
			"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION",
			"android.permission.CAMERA", "android.permission.RECORD_AUDIO",
			"android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG",
			"android.permission.PROCESS_OUTGOING_CALLS", "android.permission.CALL_PHONE",
			"android.permission.READ_PHONE_STATE", "android.permission.READ_CALENDAR",
			"android.permission.WRITE_CALENDAR", "android.permission.BODY_SENSORS");

	private String name;
	private String packageName;
	/**
	 * Bytes; the loader in AppManagerUtils sets it from the length of the APK at publicSourceDir.
	 */
	private long packageSize;
	/**
	 * Both times are milliseconds since the epoch, copied from PackageInfo by the loader;
	 * AppManagerRowInfo formats them as dates.
	 */
	private long firstInstallTime;
	private long lastUpdateTime;
	private boolean systemApp;
	private boolean installedOnSdCard;
	/**
	 * The full list as the package manager reported it; stays null when never set, as when the
	 * loader's lookup failed.
	 */
	private String[] requestedPermissions;
	/**
	 * The subset of requestedPermissions found in CRITICAL_PERMISSIONS; only
	 * setRequestedPermissions rebuilds it, and it starts empty so rows without permission data
	 * show no critical line.
	 */
	private ArrayList<String> alRequestedPermissionsCritical = new ArrayList<String>();
	private Drawable launcherIcon;
	private String versionName;
	private boolean onWhiteList;
	private boolean disabled;
	private boolean notSuspicious;
	private boolean checked;

	public AppManagerRow(String name, String packageName) {
		this.name = name;
		this.packageName = packageName;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public long getPackageSize() {
		return packageSize;
	}

	public long getFirstInstallTime() {
		return firstInstallTime;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public boolean isSystemApp() {
		return systemApp;
	}

	public boolean isInstalledOnSdCard() {
		return installedOnSdCard;
	}

	public String[] getRequestedPermissions() {
		return requestedPermissions;
	}

	public void setRequestedPermissions(String[] requestedPermissions) {
		this.requestedPermissions = requestedPermissions;
		// A new list on each call, so a second call keeps nothing from the first; a null array
		// leaves it empty, and a permission listed twice in the array is added twice.
		alRequestedPermissionsCritical = new ArrayList<String>();
		if (requestedPermissions != null) {
			for (String permission : requestedPermissions) {
				if (CRITICAL_PERMISSIONS.contains(permission)) {
					alRequestedPermissionsCritical.add(permission);
				}
			}
		}
	}

	/**
	 * Returns the row's own list, not a copy, so a caller's changes show up in the row.
	 */
	public ArrayList<String> getAlRequestedPermissionsCritical() {
		return alRequestedPermissionsCritical;
	}

	/**
	 * Sort mode 4: shows the app's critical permissions in the row (reLa); a tap on them opens
	 * DialogCriticalPermissions for this app. The warning icon stays hidden once the user marked
	 * the app as not suspicious.
	 */
	public void checkPermissions(RelativeLayout relativeLayout, final AppManagerActivity activity) {
		// No critical permissions: the line is hidden and no new listener is attached.
		if (alRequestedPermissionsCritical.isEmpty()) {
			relativeLayout.setVisibility(View.GONE);
			return;
		}
		relativeLayout.setVisibility(View.VISIBLE);
		relativeLayout.findViewById(R.id.ivWarning).setVisibility(notSuspicious ? View.GONE : View.VISIBLE);
		((TextView) relativeLayout.findViewById(R.id.tvCriticalPermissions)).setText(getCriticalPermissionsString(", "));
		// Replaces any listener from an earlier bind, so a reused row view opens the dialog for
		// the app bound last; the dialog gets one permission per line instead of the comma list.
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogCriticalPermissions dialog = new DialogCriticalPermissions(activity);
				dialog.show();
				dialog.setUpViews(launcherIcon, name, getCriticalPermissionsString("\n"));
			}
		});
	}

	public String getCriticalPermissionsString(String separator) {
		// Example: CAMERA and READ_SMS with separator ", " give "CAMERA, READ_SMS"; the separator
		// goes only between names, and an empty list gives an empty string.
		String sPermissions = "";
		for (String permission : alRequestedPermissionsCritical) {
			sPermissions += (sPermissions.isEmpty() ? "" : separator) + getShortPermissionName(permission);
		}
		return sPermissions;
	}

	/** "android.permission.READ_CONTACTS" gives "READ_CONTACTS". */
	public static String getShortPermissionName(String permission) {
		// Without a dot, lastIndexOf gives -1 and the whole string is returned.
		return permission.substring(permission.lastIndexOf('.') + 1);
	}

	public String getPackageSizeString() {
		// Only the display is formatted; the stored value stays in bytes.
		return MemoryUtils.formatSizeToString(packageSize);
	}

	public void setPackageSize(long packageSize) {
		this.packageSize = packageSize;
	}

	public void setFirstInstallTime(long firstInstallTime) {
		this.firstInstallTime = firstInstallTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public void setSystemApp(boolean systemApp) {
		this.systemApp = systemApp;
	}

	public void setInstalledOnSdCard(boolean installedOnSdCard) {
		this.installedOnSdCard = installedOnSdCard;
	}

	public Drawable getLauncherIcon() {
		return launcherIcon;
	}

	public void setLauncherIcon(Drawable launcherIcon) {
		this.launcherIcon = launcherIcon;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public boolean isOnWhiteList() {
		return onWhiteList;
	}

	public void setOnWhiteList(boolean onWhiteList) {
		this.onWhiteList = onWhiteList;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean isNotSuspicious() {
		return notSuspicious;
	}

	public void setNotSuspicious(boolean notSuspicious) {
		this.notSuspicious = notSuspicious;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
