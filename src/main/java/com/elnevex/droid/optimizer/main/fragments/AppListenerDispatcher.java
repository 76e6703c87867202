/*
 * Keeps one static listener list for the whole process and calls each listener, in registration
 * order, with the raised argument.
 */
package com.elnevex.droid.optimizer.main.fragments;

import com.elnevex.droid.optimizer.communication.IFragmentListener;

import java.util.ArrayList;

/**
 * Hands each raised event on to every registered listener.
 */
public class AppListenerDispatcher {

	/**
	 * Static, so a listener stays referenced until removeListener; adding one twice makes it
	 * receive each event twice, and a remove drops one entry.
	 */
	private static final ArrayList<IFragmentListener> listeners = new ArrayList<IFragmentListener>();

	public static void addListener(IFragmentListener listener) {
		listeners.add(listener);
	}

	public static void removeListener(IFragmentListener listener) {
		listeners.remove(listener);
	}

	public static void raiseMyEvent(Object arguments) {
		// a copy, so a listener may unregister while the event is handed on
		for (IFragmentListener listener : new ArrayList<IFragmentListener>(listeners)) {
			listener.onEventRaised(arguments);
		}
	}
}
