/*
 * Records one found file as it was at scan time, with its path, file name, size and icon, plus the
 * checked and deleted flags the lists toggle and the owning app's names set later.
 */
package com.elnevex.droid.optimizer.actions.junkfinder;

import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * One file the junk finder found; location is its path.
 */
public class JunkItem {

	private String location;
	private String name;
	private long size;
	private Drawable drawableIcon;
	private boolean checked = false;
	private boolean deleted = false;
	/** the app the file belongs to, if any */
	private String packageName;
	/**
	 * Null until set; filterFilesGroup uses it as the name of a new app group.
	 */
	private String appName;

	public JunkItem(File file, Drawable drawableIcon) {
		this.location = file.getPath();
		this.name = file.getName();
		// File.length() is read once here, so the size shown and summed stays that of scan time; a
		// file already gone reads as 0.
		this.size = file.length();
		this.drawableIcon = drawableIcon;
	}

	public String getLocation() {
		return location;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public Drawable getDrawableIcon() {
		return drawableIcon;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}
}
