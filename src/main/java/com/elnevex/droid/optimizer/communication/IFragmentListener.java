/*
 * Lets screens and fragments receive AppListenerDispatcher events as plain argument objects.
 */
package com.elnevex.droid.optimizer.communication;

/**
 * Receives the events that AppListenerDispatcher raises, e.g. "start", "stop",
 * "back_pressed_close_result" or "update_color".
 */
public interface IFragmentListener {
	void onEventRaised(Object arguments);
}
