/*
 * Builds the main screen's FragmentActions on a given layout and keeps it registered with
 * AppListenerDispatcher from construction until destroy, handing it this creator so the activity
 * is reachable through getActivity.
 */
package com.elnevex.droid.optimizer.main.fragments;

import android.app.Activity;
import android.view.View;

/**
 * Makes the main screen's FragmentActions on the activity's inflated layout and registers it with
 * AppListenerDispatcher, so it gets the activity's events.
 */
public class FragmentCreator {

	private Activity activity;
	private FragmentActions fragmentActions;

	public FragmentCreator(Activity activity, View layout) {
		this.activity = activity;
		fragmentActions = new FragmentActions(activity, layout, this);
		AppListenerDispatcher.addListener(fragmentActions);
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Undoes the registration the constructor made, removing the same fragmentActions instance.
	 */
	public void destroy() {
		AppListenerDispatcher.removeListener(fragmentActions);
	}
}
