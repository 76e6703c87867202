package com.elnevex.droid.optimizer.actions.autoactions.actions.autocleanup;

/**
 * A folder whose files the automatic and one-click clean-ups delete. name is the folder's path.
 */
public class SelectedFolder {

	public String name;

	public SelectedFolder(String name) {
		this.name = name;
	}
}
