package com.elnevex.droid.optimizer.actions.junkfinder;

/**
 * One file the junk finder found; location is its path.
 */
public class JunkItem {

	private String location;

	public JunkItem(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}
}
