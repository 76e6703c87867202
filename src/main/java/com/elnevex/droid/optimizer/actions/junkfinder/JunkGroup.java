/*
 * Holds one node of the junk list: a name, an icon, a checked flag and either files or, for the
 * multi-level app junk group, child groups. Which list is set depends on the constructor used, and
 * the other stays null.
 */
package com.elnevex.droid.optimizer.actions.junkfinder;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * A named group of junk files (app junk, more junk, old APKs, big files). A multi-level group (app
 * junk) holds groups (one per app) instead of files.
 */
public class JunkGroup {

	private String name;
	private ArrayList<JunkItem> alJunkItems;
	private ArrayList<JunkGroup> alJunkGroup;
	private Drawable drawableIcon;
	/**
	 * Only the four-argument constructor can set this to true.
	 */
	private boolean multiLevel = false;
	/**
	 * False for every new group; set through the adapters' checkboxes, which keep it in step with
	 * their shared checked list.
	 */
	private boolean checked = false;

	public JunkGroup(String name, ArrayList<JunkItem> alJunkItems, Drawable drawableIcon) {
		this.name = name;
		this.alJunkItems = alJunkItems;
		this.drawableIcon = drawableIcon;
	}

	public JunkGroup(String name, ArrayList<JunkGroup> alJunkGroup, Drawable drawableIcon, boolean multiLevel) {
		this.name = name;
		this.alJunkGroup = alJunkGroup;
		this.drawableIcon = drawableIcon;
		this.multiLevel = multiLevel;
	}

	public ArrayList<JunkItem> getAlJunkItems() {
		return alJunkItems;
	}

	/**
	 * Lets a group built with child groups receive files as well, since that constructor leaves
	 * the file list null.
	 */
	public void setAlJunkItems(ArrayList<JunkItem> alJunkItems) {
		this.alJunkItems = alJunkItems;
	}

	public ArrayList<JunkGroup> getAlJunkGroup() {
		return alJunkGroup;
	}

	public String getName() {
		return name;
	}

	public Drawable getDrawableIcon() {
		return drawableIcon;
	}

	public boolean isMultiLevel() {
		return multiLevel;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
