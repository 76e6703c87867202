/*
 * Pairs an icon with its label in one object fixed at construction; the getters return exactly
 * what was passed in.
 */
package com.elnevex.droid.optimizer.actions.appmanager;

import android.graphics.drawable.Drawable;

/** Icon and label of the app the loader is at, handed to its progress line. */
public class DrawString {

	private Drawable drawable;
	private String string;

	public DrawString(Drawable drawable, String string) {
		this.drawable = drawable;
		this.string = string;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public String getString() {
		return string;
	}
}
