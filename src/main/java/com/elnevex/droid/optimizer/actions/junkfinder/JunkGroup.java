package com.elnevex.droid.optimizer.actions.junkfinder;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * A named group of junk files (app junk, more junk, old APKs, big files).
 */
public class JunkGroup {

	private String name;
	private ArrayList<JunkItem> alJunkItems;
	private Drawable drawableIcon;

	public JunkGroup(String name, ArrayList<JunkItem> alJunkItems, Drawable drawableIcon) {
		this.name = name;
		this.alJunkItems = alJunkItems;
		this.drawableIcon = drawableIcon;
	}

	public ArrayList<JunkItem> getAlJunkItems() {
		return alJunkItems;
	}
}
