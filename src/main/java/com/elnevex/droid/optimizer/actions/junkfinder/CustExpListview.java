/*
 * Changes only measuring: whatever height the parent offers, the list asks for as much as its rows
 * need.
 */
package com.elnevex.droid.optimizer.actions.junkfinder;

import android.content.Context;
import android.widget.ExpandableListView;

/**
 * Expandable list shown inside a row of the junk list (the app junk per app). It measures to its
 * full height, so the outer list shows all of it.
 */
public class CustExpListview extends ExpandableListView {

	public CustExpListview(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 is the largest size a measure spec can carry, since its top two bits hold
		// the mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
