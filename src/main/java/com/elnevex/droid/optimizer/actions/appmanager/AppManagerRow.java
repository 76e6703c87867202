package com.elnevex.droid.optimizer.actions.appmanager;

import java.util.ArrayList;

/**
 * One installed app as the app manager lists, sorts and filters it.
 */
public class AppManagerRow {

	private String name;
	private String packageName;
	private long packageSize;
	private long firstInstallTime;
	private long lastUpdateTime;
	private boolean systemApp;
	private boolean installedOnSdCard;
	private String[] requestedPermissions;
	private ArrayList<String> alRequestedPermissionsCritical = new ArrayList<String>();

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
	}

	public ArrayList<String> getAlRequestedPermissionsCritical() {
		return alRequestedPermissionsCritical;
	}
}
